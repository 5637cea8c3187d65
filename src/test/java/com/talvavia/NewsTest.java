/*
 * Opens the news area from the start screen and checks what each section shows on phone and
 * tablet. This covers the ordered overview list, the full news, alerts, patches and trainings
 * lists, the detail pages, and the browser and email intents that leave the app. openOverview
 * stores the opened activity in overview, and tapHeader and the detail checks use that field as
 * the screen the next activity is expected from, so openOverview must run first in each UI test.
 * The last two tests call RssReader directly on feed files written to temporary storage and
 * collect what its listener receives.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Filterable;
import android.widget.ListView;

import com.talvavia.entity.ContentDetail;
import com.talvavia.interafce.RssFeedListener;
import com.talvavia.news.ContentDetailActivity;
import com.talvavia.news.ContentListActivity;
import com.talvavia.news.NewsPhoneActivity;
import com.talvavia.news.NewsTabletActivity;
import com.talvavia.news.newsRssFeed.RssReader;
import com.talvavia.utils.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 13 to 17 (news overview, news, security alerts, patches, trainings) and the Atom parsing. */
public class NewsTest extends AppTestBase {

	/**
	 * Set by openOverview and null until then.
	 */
	private Activity overview;

	private ListView openOverview(Class<? extends Activity> expected) {
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.relativeLayoutContent).findViewById(R.id.relativeLayoutNews).performClick();
		// Kept in the field so later helpers know which activity launched the next one.
		overview = next(start, expected);
		return (ListView) overview.findViewById(R.id.productDetailList);
	}

	/** The overview with the security alerts of the feed in it. */
	private ListView openPhoneOverview() {
		ListView list = openOverview(NewsPhoneActivity.class);
		// Alerts arrive later than the other sections, so the overview counts as loaded once an
		// alert title shows.
		waitUntil("security alerts", () -> rowsText(list).contains("Critical hole in a popular VPN client"));
		return list;
	}

	private int row(ListView list, String text) {
		// Each row is rendered fresh and searched by text, and the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		// The failure message lists every row, so it shows what was there instead.
		throw new AssertionError("no row " + text + " in " + rowsText(list));
	}

	/** Taps a section header, which opens the section's full list. */
	private <T extends Activity> T tapHeader(ListView list, String header, Class<T> expected) {
		// The rendered header view receives the click itself rather than going through the list's
		// item click.
		list.getAdapter().getView(row(list, header), null, list).performClick();
		return next(overview, expected);
	}

	private ListView contentList(Activity activity) {
		return (ListView) activity.findViewById(R.id.listViewContent);
	}

	private String page(View webView) {
		// The shadow keeps the data of the last loadDataWithBaseURL call, which is how pages reach
		// these web views.
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	private String header(Activity activity) {
		return text(activity.findViewById(R.id.textViewHeader));
	}

	private void idleFor(long millis) {
		// Runs the main-looper tasks that fall due within the given time, such as a delayed
		// scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void overviewShowsItsSectionsInOrderAndTheTabsJumpToThem() {
		ListView list = openPhoneOverview();
		String rows = rowsText(list);
		String[] inOrder = { "News", "Firmware 8.2.1 released", "Patches", "UTM 5.1.3", "Security alerts",
				"Critical hole in a popular VPN client", "Monthly patch day", "Trainings", "Firewall basics", "Facebook" };
		// Pairs are compared by indexOf, so each text must come before the next in the joined
		// rows.
		for (int i = 1; i < inOrder.length; i++)
			assertTrue(inOrder[i - 1] + " before " + inOrder[i] + " in " + rows,
					rows.indexOf(inOrder[i - 1]) < rows.indexOf(inOrder[i]));
		// The full patches list has seven entries while the overview keeps at most six, so the
		// oldest patch is absent here.
		assertFalse("six patches at most", rows.contains("TV-100 firmware 8.2.0"));

		((View) overview.findViewById(R.id.imageViewTraining).getParent()).performClick();
		// This gives the scroll posted by the tab 100 ms of looper time before the position is
		// read.
		idleFor(100);
		assertEquals(row(list, "Trainings"), list.getFirstVisiblePosition());
	}

	@Test
	public void newsHeaderOpensTheNewsListAndARowTheNewsItem() {
		ListView overviewList = openPhoneOverview();
		ContentListActivity newsList = tapHeader(overviewList, "News", ContentListActivity.class);
		assertEquals("News\n", header(newsList));
		ListView list = contentList(newsList);
		// The full news list holds four items.
		assertEquals(4, list.getAdapter().getCount());

		tapRow(list, row(list, "Talvavia at the security fair in Hamburg"));
		ContentDetailActivity detail = next(newsList, ContentDetailActivity.class);
		assertTrue(text(detail.findViewById(R.id.textViewName)).contains("Talvavia at the security fair in Hamburg"));
		assertTrue(page(detail.findViewById(R.id.webViewContent)).contains("Meet our team at booth 12"));
	}

	@Test
	public void securityAlertsComeFromTheFeedAndOpenInTheBrowser() {
		ContentListActivity alerts = tapHeader(openPhoneOverview(), "Security alerts", ContentListActivity.class);
		ListView list = contentList(alerts);
		// The alerts come from the feed asynchronously, so the count is waited for rather than
		// read at once.
		waitUntil("the five alerts", () -> list.getAdapter().getCount() == 5);
		assertTrue(rowsText(list).contains("Router firmware leaks passwords"));

		tapRow(list, row(list, "Browser update closes three zero-day gaps"));
		// Tapping an alert starts an intent outside the app: a VIEW of the alert's link.
		Intent browser = nextForeignIntent(alerts);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/security/browser-update.html", browser.getDataString());
	}

	@Test
	public void theAlertsFilterFindsFeedRowsAndAnEmptyFilterShowsThemAllAgain() {
		ContentListActivity alerts = tapHeader(openPhoneOverview(), "Security alerts", ContentListActivity.class);
		ListView list = contentList(alerts);
		waitUntil("the five alerts", () -> list.getAdapter().getCount() == 5);
		((Filterable) list.getAdapter()).getFilter().filter("router");
		waitUntil("the router alert", () -> list.getAdapter().getCount() == 1);
		assertTrue(rowsText(list).contains("Router firmware leaks passwords"));
		((Filterable) list.getAdapter()).getFilter().filter("");
		waitUntil("the five alerts again", () -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void patchesListIsNewestFirstAndAnOverviewPatchOpensItsDetail() {
		ListView overviewList = openPhoneOverview();
		ContentListActivity patches = tapHeader(overviewList, "Patches", ContentListActivity.class);
		String rows = rowsText(contentList(patches));
		// All seven patches appear here, newest first, so for each product a later version sits
		// above an earlier one.
		assertEquals(7, contentList(patches).getAdapter().getCount());
		assertTrue(rows, rows.indexOf("TV-300 firmware 8.2.1") < rows.indexOf("TV-100 firmware 8.2.1")
				&& rows.indexOf("UTM 5.1.2 for TV-UTM 60") < rows.indexOf("TV-100 firmware 8.2.0"));

		// A patch row in the overview opens its detail directly, without going through the full
		// list.
		tapRow(overviewList, row(overviewList, "TV-900 firmware 9.0.2"));
		ContentDetailActivity detail = next(overview, ContentDetailActivity.class);
		assertEquals("Patches\n", header(detail));
		assertTrue(page(detail.findViewById(R.id.webViewContent)).contains("Improves throughput of the IPS engine"));
	}

	@Test
	public void trainingsListBooksATrainingByEmail() {
		ContentListActivity trainings = tapHeader(openPhoneOverview(), "Trainings", ContentListActivity.class);
		ListView list = contentList(trainings);
		assertEquals(3, list.getAdapter().getCount());

		// A training is booked by clicking its row view; the email has a fixed subject and a body
		// that starts with the title, the location in brackets and a CRLF.
		list.getAdapter().getView(row(list, "VPN and high availability"), null, list).performClick();
		Intent email = nextForeignIntent(trainings);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("info@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Training booking", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("VPN and high availability (Berlin)\r\n"));
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletOverviewShowsFourListsAndFacebookAndOpensNewsBesideItsList() {
		openOverview(NewsTabletActivity.class);
		// Gives the four lists and the web view 250 ms of looper time to fill.
		idleFor(250);
		ListView news = (ListView) overview.findViewById(R.id.listViewNews);
		ListView alerts = (ListView) overview.findViewById(R.id.rssFeedList);
		ListView patches = (ListView) overview.findViewById(R.id.listViewPatches);
		ListView trainings = (ListView) overview.findViewById(R.id.listViewTrainings);
		waitUntil("security alerts", () -> alerts.getAdapter().getCount() == 5);
		assertEquals(4, news.getAdapter().getCount());
		assertEquals(7, patches.getAdapter().getCount());
		// The tablet's patch list is also newest first.
		assertTrue(rowsText(patches).startsWith("UTM 5.1.3"));
		assertEquals(3, trainings.getAdapter().getCount());
		// The web view shows the HTML of the asset facebook.html unchanged.
		assertEquals(FileHelper.getHtmlFromAsset(overview, "facebook.html"), page(overview.findViewById(R.id.webViewFacebook)));

		tapRow(news, row(news, "New partner programme"));
		ContentListActivity newsList = next(overview, ContentListActivity.class);
		// On the tablet the chosen news item shows in the details pane of the news list; the
		// pane's web view may not exist yet, hence the null check inside the wait.
		waitUntil("the news beside the list", () -> newsList.findViewById(R.id.details).findViewById(R.id.webViewContent) != null
				&& page(newsList.findViewById(R.id.details).findViewById(R.id.webViewContent)).contains("Resellers now get training"));
		assertEquals(4, contentList(newsList).getAdapter().getCount());
	}

	@Test
	public void atomEntriesBecomeItemsWithoutResolvingExternalEntities() throws Exception {
		// The DOCTYPE declares an external entity x that points at a temporary file holding a
		// marker, and the entry's title uses that entity.
		File dir = Files.createTempDirectory("feed").toFile();
		File secret = new File(dir, "secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes());
		File feed = new File(dir, "feed.xml");
		Files.write(feed.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE feed [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n  <title>Alerts</title>\n  <link href=\"https://feed.example/\"/>\n"
				+ "  <entry>\n    <title>Hole in &x; VPN</title>\n    <link href=\"https://feed.example/1\"/>\n"
				+ "    <published>2024-03-07T10:00:00Z</published>\n  </entry>\n</feed>\n").getBytes());
		List<ContentDetail> items = new ArrayList<>();
		RssFeedListener listener = (rssItems, offset) -> items.addAll(rssItems);
		// The reader works asynchronously and hands its items to the listener, so the wait ends
		// once any item has arrived.
		new RssReader(feed.toURI().toString(), listener, 0).execute();
		waitUntil("the parsed feed", () -> !items.isEmpty());

		assertEquals(1, items.size());
		// The marker missing from the title shows that the entity's file was never read into it.
		assertFalse(items.get(0).getName(), items.get(0).getName().contains("SECRET"));
		assertTrue(items.get(0).getName().startsWith("Hole in"));
		assertEquals("https://feed.example/1", items.get(0).getLink());
		// The published timestamp becomes day.month.year in the item's content field.
		assertEquals("07.03.2024", items.get(0).getContent());
	}

	@Test
	public void aFeedThatBreaksOffStillHandsOverTheEntriesReadBeforeIt() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		// The second entry's published text is not a date.
		Files.write(feed.toPath(), ("<?xml version=\"1.0\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
				+ "  <entry><title>First alert</title><published>2024-03-07T10:00:00Z</published></entry>\n"
				+ "  <entry><title>Second alert</title><published>yesterday</published></entry>\n</feed>\n").getBytes());
		List<String> names = new ArrayList<>();
		RssFeedListener listener = (rssItems, offset) -> {
			for (ContentDetail item : rssItems)
				names.add(item.getName());
			// "(end)" closes each listener call, so the list shows both how many calls came and
			// what each one held.
			names.add("(end)");
		};
		new RssReader(feed.toURI().toString(), listener, 0).execute();
		waitUntil("the listener", () -> names.contains("(end)"));
		// There is one call with only the first entry: parsing stops at the bad date, but entries
		// read before it still reach the listener.
		assertEquals(Arrays.asList("First alert", "(end)"), names);
	}
}
