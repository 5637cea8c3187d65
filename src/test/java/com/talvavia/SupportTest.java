/*
 * Tests the support section against the app's test server: the job list grouped by customer with
 * its side index and pull-to-refresh, job details with tasks and messages, FAQ filtering and
 * answers, training videos and dates, documentation, tablet panes, leaving mid-request, and the
 * content service's cache. openSupport or leavableSupport logs in, opens the section from its
 * start tile and stores the screen in support, which tab, openJob7001 and the tests read, so one
 * of them must run first. Changes made through elsewhere go straight to the server under the app's
 * token, so the app sees them only after a refresh or a fetch that bypasses its cache.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvavia.api.ApiService;
import com.talvavia.api.Request;
import com.talvavia.api.requests.StartSupportJobRequest;
import com.talvavia.api.requests.TaskPushSupportAnswerRequest;
import com.talvavia.entity.Auth;
import com.talvavia.entity.NewSupportJob;
import com.talvavia.entity.SupportJob;
import com.talvavia.news.ContentDetailActivity;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.support.SupportActivity;
import com.talvavia.support.SupportJobDetailActivity;
import com.talvavia.support.SupportJobDetailTabletActivity;
import com.talvavia.support.SupportTabletActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 18 to 22 (support jobs, tasks and messages, FAQ, training videos, documentation) and the cache rule. */
public class SupportTest extends AppTestBase {

	/**
	 * The qualifier that selects the tablet layout with its side panes.
	 */
	private static final String TABLET = "sw800dp-land";

	/**
	 * The support screen in use, set by openSupport and leavableSupport and replaced after a
	 * recreate.
	 */
	private SupportActivity support;

	private <T extends SupportActivity> T openSupport(Class<T> expected) {
		logIn();
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.relativeLayoutContent).findViewById(R.id.relativeLayoutSupport).performClick();
		T opened = next(start, expected);
		support = opened;
		// Moves the main looper's clock 250 ms ahead, so delayed posts due within that time run.
		idleFor(250);
		return opened;
	}

	private void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The list with the given id once it shows rows. */
	private ListView list(Activity activity, int id) {
		// The view may be missing, not yet a list, or still empty until data arrives, so all three
		// are waited for.
		waitUntil("list " + id, () -> activity.findViewById(id) instanceof ListView
				&& ((ListView) activity.findViewById(id)).getAdapter() != null
				&& ((ListView) activity.findViewById(id)).getAdapter().getCount() > 0);
		return (ListView) activity.findViewById(id);
	}

	private ListView tab(int tab, int listId) {
		tap(support, tab);
		return list(support, listId);
	}

	/**
	 * Returns the first row whose text contains the given text; on no match the error lists all
	 * rows.
	 */
	private View rowView(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text))
				return row;
		}
		throw new AssertionError("no row " + text + " in " + rowsText(list));
	}

	/**
	 * Same search as rowView, but returns the position for tapRow and performItemClick.
	 */
	private int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text + " in " + rowsText(list));
	}

	private String page(View webView) {
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	/** A request of another session of the same user, which changes the server behind the app's back. */
	private void elsewhere(Request request) {
		// A separate ApiService posts with the app's own token, so the server changes while the
		// app's cached data stays as it was.
		Auth auth = new Auth();
		auth.setToken(app.getToken());
		request.setAuth(auth);
		// Error id 0 is taken as success.
		assertEquals(0, new ApiService(app).postData(request).getResult().getErrorId());
	}

	private int style(View jobRow) {
		Typeface typeface = ((TextView) jobRow.findViewById(R.id.textViewState)).getTypeface();
		// A row with no typeface set counts as normal, so only an explicit bold style marks a job.
		return typeface == null ? Typeface.NORMAL : typeface.getStyle();
	}

	private void pullDown(View layout) {
		// A downward drag of 295 pixels starting near the top, sent as three events that share one
		// down time.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** The support screen, opened as the start page does, with the controller that can rebuild or close it. */
	private ActivityController<SupportTabletActivity> leavableSupport() {
		// Opened as the start page does, but the controller is kept so tests can recreate or
		// destroy the screen.
		ActivityController<SupportTabletActivity> controller = leavable(R.id.relativeLayoutSupport, SupportTabletActivity.class);
		support = controller.get();
		idleFor(250);
		return controller;
	}

	private ListView openJob7001(Class<? extends Activity> expected) {
		// Opens job 7001 by the job number in its row, then waits for the detail screen's task
		// list.
		tapRow(list(support, R.id.listViewSupportJobs), row(list(support, R.id.listViewSupportJobs), "SJ-24011"));
		return list(next(support, expected), R.id.supportJobDetailsListView);
	}

	@Test
	public void jobsAreListedByCustomerAndPullToRefreshFetchesNewOnes() {
		openSupport(SupportActivity.class);
		ListView jobs = list(support, R.id.listViewSupportJobs);
		String rows = rowsText(jobs);
		// Each customer header comes before its jobs, and the first customer's closed job comes
		// before the next customer.
		assertTrue(rows, rows.indexOf("Alster Logistics GmbH") < rows.indexOf("SJ-24011 (Waiting for reaction)")
				&& rows.indexOf("SJ-23990 (Closed)") < rows.indexOf("Elbe Harbour Services")
				&& rows.indexOf("Elbe Harbour Services") < rows.indexOf("SJ-24012 (In progress)"));
		// A job not shared with the logged-in user must stay hidden.
		assertFalse("another user's job", rows.contains("SJ-24020"));
		// The job waiting for a reaction is shown in bold, and the job in progress in normal
		// style.
		assertEquals(Typeface.BOLD, style(rowView(jobs, "SJ-24011")));
		assertEquals(Typeface.NORMAL, style(rowView(jobs, "SJ-24012")));
		// The side index holds one initial per customer, each followed by a newline.
		assertEquals("A\nE\n", text(support.findViewById(R.id.sideIndex)));

		NewSupportJob newJob = new NewSupportJob();
		newJob.setContractId(5001);
		// A new job on contract 5001 is created behind the app's back, so only the pull-to-refresh
		// can show it, with the state New.
		elsewhere(new StartSupportJobRequest(newJob));
		pullDown(support.findViewById(R.id.swipeRefreshLayoutContracts));
		waitUntil("the new job", () -> rowsText((ListView) support.findViewById(R.id.listViewSupportJobs)).contains("SJ-7005 (New)"));
	}

	@Test
	public void aJobWithoutCustomerNameIsListedToo() {
		// The server's stored job loses its customer name before the app loads the list.
		stored("supportJobs", "jobId", 7002).remove("customerName");
		openSupport(SupportActivity.class);
		String rows = rowsText(list(support, R.id.listViewSupportJobs));
		assertTrue(rows, rows.contains("SJ-24011") && rows.contains("SJ-24012"));
	}

	@Test
	public void sideIndexFollowsARefreshThatAddsACustomer() {
		openSupport(SupportActivity.class);
		ListView jobs = list(support, R.id.listViewSupportJobs);
		View index = support.findViewById(R.id.sideIndex);
		assertEquals("A\nE\n", text(index));

		// Bergmann Engineering shares its job with anna, so the refreshed list gets a B.
		stored("supportJobs", "jobId", 7004).getAsJsonArray("users").add(USER);
		pullDown(support.findViewById(R.id.swipeRefreshLayoutContracts));
		waitUntil("the new customer", () -> rowsText(jobs).contains("SJ-24020"));
		assertEquals("A\nB\nE\n", text(index));
		List<IndexItem> sections = ((NewsItemAdapter) jobs.getAdapter()).getSectionIndex();
		for (int i = 0; i < sections.size(); i++) {
			// Jumping through the side index to letter i must scroll the list to that section's
			// position.
			assertEquals(sections.get(i).itemValue, sections.get(i).index.intValue(), jump(jobs, index, i, sections.size()));
			// Each letter starts at its first customer's header.
			NewsItemAdapter.Item first = (NewsItemAdapter.Item) jobs.getAdapter().getItem(sections.get(i).index);
			// Each section must start at a header row whose text begins with the section's letter.
			assertTrue(first.type == NewsItemAdapter.Item.HEADER && first.text.startsWith(sections.get(i).itemValue));
		}
	}

	@Test
	@Config(qualifiers = TABLET)
	public void leavingWhileTheListRefreshesAndAPatchLoadsLetsGoOfBoth() {
		ActivityController<SupportTabletActivity> controller = leavableSupport();
		ListView patches = list(support, R.id.listViewPatches);
		// The refresh is started but not answered before the screen is destroyed.
		pullDown(support.findViewById(R.id.swipeRefreshLayoutContracts));
		int patch = row(patches, "TV-300 firmware 8.2.1");
		// Tapped and left at once: the refresh and the patch are still on their way.
		patches.performItemClick(patches.getAdapter().getView(patch, null, patches), patch, patches.getAdapter().getItemId(patch));
		controller.pause().stop().destroy();
		// Destroying the screen must unregister the refresh handler at once.
		assertFalse("the refresh", app.getContentService().isHandlerRegistered(ContentServiceImpl.ID_SUPPORT_JOBS_REFRESH));
		// The patch handler goes away once its reply comes back, and the reply must then open
		// nothing.
		waitUntil("the patch's reply", () -> !app.getContentService().isHandlerRegistered(ContentServiceImpl.ID_PATCH));
		assertNull(shadowOf(support).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFaqKeepsTheChosenAnswerWhenTheScreenIsRebuilt() {
		ActivityController<SupportTabletActivity> controller = leavableSupport();
		ListView faq = tab(R.id.supportTabFaq, R.id.listViewFaq);
		WebView first = (WebView) support.findViewById(R.id.webViewContent);
		waitUntil("the first answer", () -> shadowOf(first).getLastLoadDataWithBaseURL() != null);
		String firstAnswer = page(first);
		tapRow(faq, 2);
		// The WebView keeps the first answer until the tapped one replaces it.
		waitUntil("the tapped answer", () -> !firstAnswer.equals(page(first)));
		String answer = page(first);

		controller.recreate();
		support = controller.get();
		ListView rebuilt = list(support, R.id.listViewFaq);
		View content = support.findViewById(R.id.webViewContent);
		waitUntil("the answer again", () -> shadowOf((WebView) content).getLastLoadDataWithBaseURL() != null
				&& answer.equals(page(content)));
		// After the recreate the tapped FAQ row stays checked and its answer is loaded again.
		assertEquals(2, rebuilt.getCheckedItemPosition());
	}

	@Test
	public void jobDetailShowsItsTasksAndMarksTheOneWaitingForReaction() {
		openSupport(SupportActivity.class);
		ListView detail = openJob7001(SupportJobDetailActivity.class);
		Activity activity = (Activity) detail.getContext();
		// The header shows the customer, and the line below adds the contact person.
		assertEquals("Alster Logistics GmbH\n", text(activity.findViewById(R.id.customerName)));
		assertEquals("Alster Logistics GmbH - Anna Example\n", text(activity.findViewById(R.id.companyName)));
		String rows = rowsText(detail);
		assertTrue(rows, rows.contains("The VPN tunnel to the branch office drops every few hours.")
				&& rows.indexOf("Tasks") < rows.indexOf("Done (ID: 9001)"));
		// Only the task waiting for a reaction shows the more icon; the done task's icon is
		// invisible, so it still takes its place in the row.
		assertEquals(View.VISIBLE, rowView(detail, "(ID: 9002)").findViewById(R.id.imageViewMore).getVisibility());
		assertEquals(View.INVISIBLE, rowView(detail, "(ID: 9001)").findViewById(R.id.imageViewMore).getVisibility());
	}

	@Test
	public void aTasksMessagesAreReadAndAnswered() {
		openSupport(SupportActivity.class);
		ListView detail = openJob7001(SupportJobDetailActivity.class);
		// The adapter is remembered so a reload of the job can be detected by its replacement.
		Object shown = detail.getAdapter();
		tapRow(detail, row(detail, "(ID: 9002)"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView messages = (ListView) dialog.findViewById(R.id.listViewMessges);
		assertEquals(3, messages.getAdapter().getCount());
		assertTrue(rowsText(messages).contains("Which firmware version runs on the branch firewall?"));

		// The compose view must be opened before its input and submit button are used.
		dialog.findViewById(R.id.newMessageShowCreateView).performClick();
		((EditText) dialog.findViewById(R.id.newMessageInput)).setText("Version 8.2.1.");
		dialog.findViewById(R.id.newMessageSubmit).performClick();
		waitUntil("the answer to be sent", () -> "The message was sent.".equals(lastToast()));
		// After a successful send the dialog closes, and the server has the text as the fourth
		// message of the second task.
		assertFalse(dialog.isShowing());
		assertEquals("Version 8.2.1.", server.findSupportJob(7001).getAsJsonArray("tasks").get(1).getAsJsonObject()
				.getAsJsonArray("messages").get(3).getAsJsonObject().get("message").getAsString());

		waitUntil("the reloaded job", () -> detail.getAdapter() != shown);
		tapRow(detail, row(detail, "(ID: 9002)"));
		// The reloaded job shows four messages in the task's dialog.
		assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewMessges)).getAdapter().getCount());
	}

	@Test
	public void faqIsFilteredAndAnAnswerRead() {
		openSupport(SupportActivity.class);
		ListView faq = tab(R.id.supportTabFaq, R.id.listViewContent);
		assertEquals(4, faq.getAdapter().getCount());
		EditText filter = (EditText) support.findViewById(R.id.editTextFilter);
		// The filter is typed in lower case and still keeps one of the four questions.
		filter.setText("vpn");
		waitUntil("the filtered list", () -> faq.getAdapter().getCount() == 1);

		tapRow(faq, 0);
		ContentDetailActivity answer = next(support, ContentDetailActivity.class);
		assertEquals("Which VPN clients are supported?\n", text(answer.findViewById(R.id.textViewContentName)));
		assertTrue(page(answer.findViewById(R.id.webViewContent)).contains("Any IPsec client that supports IKEv2"));

		// Resetting the filter brings back all four questions.
		tap(support, R.id.textViewResetFilter);
		waitUntil("the whole list", () -> faq.getAdapter().getCount() == 4);
	}

	@Test
	public void theLoadedQuestionsOpenTheFirstAnswerAndHideTheWaitDialog() {
		StartActivity start = start(StartActivity.class);
		// Loading the questions from the start page opens the first answer and closes the wait
		// dialog it showed.
		start.loadDataQuestions();
		ContentDetailActivity answer = next(start, ContentDetailActivity.class);
		assertEquals("How do I reset the admin password?\n", text(answer.findViewById(R.id.textViewContentName)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTrainingVideoOpensYouTube() {
		openSupport(SupportActivity.class);
		ListView videos = tab(R.id.supportTabTraining, R.id.listViewSupportVideos);
		assertEquals(3, videos.getAdapter().getCount());
		tapRow(videos, row(videos, "Site-to-site VPN step by step"));
		Intent youTube = nextForeignIntent(support);
		// A training video leaves the app as a view intent on its YouTube watch address.
		assertEquals(Intent.ACTION_VIEW, youTube.getAction());
		assertEquals("https://www.youtube.com/watch?v=tvVpnSetup2", youTube.getDataString());
	}

	@Test
	public void aDocumentationDocOpensInTheBrowser() {
		openSupport(SupportActivity.class);
		ListView docs = tab(R.id.supportTabDocumentation, R.id.listViewContent);
		// The documentation list starts with its header row.
		assertTrue(rowsText(docs).startsWith("Documents"));
		// Document rows handle their own clicks, so the row view is clicked directly.
		rowView(docs, "UTM 5 release notes").performClick();
		Intent browser = nextForeignIntent(support);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/docs/utm-5-release-notes.html", browser.getDataString());
		assertEquals("text/html", browser.getType());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletShowsJobsBesideTheirDetailAndOpensAPatchFullScreen() {
		openSupport(SupportTabletActivity.class);
		ListView detail = openJob7001(SupportJobDetailTabletActivity.class);
		Activity activity = (Activity) detail.getContext();
		assertTrue(rowsText(detail).contains("Waiting for reaction (ID: 9002)"));
		// The tablet detail screen still shows the job list next to the job's tasks.
		assertTrue(rowsText(list(activity, R.id.listViewSupportJobs)).contains("SJ-24012 (In progress)"));

		ListView patches = list(support, R.id.listViewPatches);
		// The patch pane lists the 5.1.3 patch first.
		assertTrue(rowsText(patches).startsWith("UTM 5.1.3"));
		tapRow(patches, row(patches, "TV-300 firmware 8.2.1"));
		ContentDetailActivity patch = next(support, ContentDetailActivity.class);
		assertTrue(page(patch.findViewById(R.id.webViewContent)).contains("Fixes the failover of HA clusters"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletFaqShowsTheFirstAnswerAndTheTappedOne() {
		openSupport(SupportTabletActivity.class);
		ListView faq = tab(R.id.supportTabFaq, R.id.listViewFaq);
		View answer = support.findViewById(R.id.webViewContent);
		// The tablet shows the first answer without a tap.
		waitUntil("the first answer", () -> shadowOf((WebView) answer).getLastLoadDataWithBaseURL() != null
				&& page(answer).contains("Hold the reset button"));
		((EditText) support.findViewById(R.id.editTextFilter)).setText("FIRMWARE");
		waitUntil("the filtered list", () -> faq.getAdapter().getCount() == 1);
		tapRow(faq, 0);
		waitUntil("the tapped answer", () -> page(answer).contains("Five years after the end of sale"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletTrainingTabShowsVideosAndTrainingDates() {
		openSupport(SupportTabletActivity.class);
		// The training tab shows three videos plus a list of three training dates.
		assertEquals(3, tab(R.id.supportTabTraining, R.id.listViewSupportVideos).getAdapter().getCount());
		ListView dates = list(support, R.id.listViewSupportTrainingDates);
		assertTrue(rowsText(dates).contains("UTM certified engineer"));
		assertEquals(3, dates.getAdapter().getCount());
	}

	@Test
	public void anUnforcedFetchAnswersFromMemoryUntilForcedOrStale() {
		logIn();
		SupportJob job = new SupportJob();
		job.setJobId(7001);
		// The first unforced fetch fills the cache with three messages.
		assertEquals(3, messagesAfterFetch(job, false));
		elsewhere(new TaskPushSupportAnswerRequest(7001, "From the portal", 9002));
		// The message added elsewhere is not seen, because the unforced fetch answers from memory.
		assertEquals("from memory", 3, messagesAfterFetch(job, false));
		assertEquals("forced", 4, messagesAfterFetch(job, true));

		elsewhere(new TaskPushSupportAnswerRequest(7001, "Once more", 9002));
		long cacheTime = ContentServiceImpl.CACHE_TIME_MILLIS;
		// The cache time is static, so setting it to 0 makes the cached job stale at once for this
		// fetch.
		ContentServiceImpl.CACHE_TIME_MILLIS = 0;
		try {
			assertEquals("stale", 5, messagesAfterFetch(job, false));
		} finally {
			// Restored in finally so later tests keep the normal cache time.
			ContentServiceImpl.CACHE_TIME_MILLIS = cacheTime;
		}
	}

	private int messagesAfterFetch(SupportJob job, boolean force) {
		ContentService service = app.getContentService();
		boolean[] answered = { false };
		// The handler only records that an answer arrived; the count is then read from the
		// service's stored job.
		Handler handler = new Handler(Looper.getMainLooper(), message -> answered[0] = true);
		if (force)
			service.fetchSupportJobForce(handler, job);
		else
			service.fetchSupportJob(handler, job);
		waitUntil("the job", () -> answered[0]);
		// Task index 1 is the second task, the one with ID 9002 that the messages were added to.
		return service.getSupportJob(job).getTasks().get(1).getMessages().size();
	}
}
