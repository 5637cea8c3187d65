/*
 * Drives the contracts screens in Robolectric. Each test logs in and opens the contracts list from
 * the start screen, and where needed taps a row into a contract's details. It then works through
 * the list, the pull-to-refresh layouts and the licence and support-ticket dialogs. Checks read
 * rendered rows through the adapters, toasts through ShadowToast, and what reached the test server
 * through its recorded requests and stored contracts. The pull and fingerTap helpers send real
 * touch sequences and then idle the main looper, so work posted by a click or refresh has run
 * before the next check, while waitUntil covers replies that arrive later.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvavia.mygateprotect.ContractDetailsActivity;
import com.talvavia.mygateprotect.MyTalvaviaActivity;
import com.talvavia.mygateprotect.MyTalvaviaTabletActivity;
import com.talvavia.service.ContentServiceImpl;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTalvaviaTest extends AppTestBase {

	// Rows of anna's list: 0 Alster header, 1 (5001), 2 (5002), 3 Elbe header, 4 (5003), 5 Nordheide header, 6 (5004)

	@Test
	public void myContractsListByLicenseeWithDueStateSideIndexAndPullToRefresh() {
		MyTalvaviaActivity my = openMyContracts(MyTalvaviaActivity.class);
		ListView list = (ListView) my.findViewById(R.id.listViewContracts);
		String[] shown = { "Alster Logistics GmbH", "TV-300 Firewall C-2026-0101", "TV-100 Firewall C-2026-0102",
				"Elbe Harbour Services", "TV-UTM 60 C-2026-0201", "Nordheide Bakery", "TV-UTM 20 C-2026-0301" };
		// The list holds seven rows: three licensee headers, each followed by that licensee's
		// contracts.
		assertEquals(shown.length, list.getAdapter().getCount());
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], rowText(list, i));
		// Row 2 is the second contract of the first licensee; INVISIBLE, unlike GONE, keeps the
		// UTM status slot's space in the row.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.statusSC).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.statusUTM).getVisibility());
		// dueIcon compares resource ids, so each check holds only if the icon was loaded from
		// exactly that drawable: green for row 1, orange for row 2, red for rows 4 and 6.
		assertEquals(R.drawable.status_gruen, dueIcon(list, 1));
		assertEquals(R.drawable.status_orange, dueIcon(list, 2));
		assertEquals(R.drawable.status_rot, dueIcon(list, 4));
		assertEquals(R.drawable.status_rot, dueIcon(list, 6));
		// The side index shows the first letter of each licensee header, one per line, each ended
		// by a newline.
		assertEquals("A\nE\nN\n", text(my.findViewById(R.id.sideIndex)));

		// The adapter is kept so the refresh can be shown to install a new one rather than only
		// redraw the old one.
		ListAdapter before = list.getAdapter();
		SwipeRefreshLayout layout = pull(my.findViewById(R.id.swipeRefreshLayoutContracts));
		// The refresh ends asynchronously; the spinner stopping is the sign that the reply has
		// been applied.
		waitUntil("the refreshed list", () -> !layout.isRefreshing());
		assertNotSame(before, list.getAdapter());
		// The server data is unchanged, so the last row reads as before.
		assertEquals(shown[6], rowText(list, 6));
	}

	@Test
	public void contractDetailShowsItsSectionsAndRefreshes() {
		// Row 1 is contract 5001, the first contract of the first licensee.
		ContractDetailsActivity detail = openDetail(1);
		assertEquals("TV-300 Firewall", text(detail.findViewById(R.id.contractName)).trim());
		assertTrue(text(detail.findViewById(R.id.contractDescription)).contains("C-2026-0101"));
		assertEquals("Alster Logistics GmbH", text(detail.findViewById(R.id.contractLicensor)).trim());
		ListView details = (ListView) detail.findViewById(R.id.contractDetailsListView);
		// All rows are joined into one string, so each expected section title and value only has
		// to appear somewhere, in any order.
		String rows = rowsText(details);
		for (String shown : new String[] { app.getString(R.string.my_talvavia_section_main_product), "TV3-0001-2231",
				app.getString(R.string.my_talvavia_section_subscription), "Premium support",
				app.getString(R.string.my_talvavia_section_utm), "Web filter", "Antivirus",
				app.getString(R.string.my_talvavia_section_warrenties), "Hardware warranty",
				app.getString(R.string.my_talvavia_section_endpoints), "Endpoint Protect, 25 clients" })
			assertTrue(shown + " in " + rows, rows.contains(shown));

		ListAdapter before = details.getAdapter();
		SwipeRefreshLayout layout = pull(detail.findViewById(R.id.swipeRefreshLayoutContracts));
		waitUntil("the refreshed contract", () -> !layout.isRefreshing());
		// A refresh swaps in a new adapter, yet the joined text stays equal because the contract
		// on the server has not changed.
		assertNotSame(before, details.getAdapter());
		assertEquals(rows, rowsText(details));
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletShowsTheChosenContractBesideTheList() {
		// The sw800dp-land qualifier applies the large landscape resources, so the tile opens the
		// tablet activity with its details pane.
		MyTalvaviaTabletActivity my = openMyContracts(MyTalvaviaTabletActivity.class);
		// The pane fills with the first contract without a tap; detailsPane returns an empty
		// string until the pane's list exists, so the condition is false rather than failing while
		// it loads.
		waitUntil("the first contract in the details pane", () -> detailsPane(my).contains("TV-300 Firewall"));
		// Row 4 is the first contract of the second licensee; its serial and licensee name must
		// then appear in the pane.
		tapRow((ListView) my.findViewById(R.id.listViewContracts), 4);
		waitUntil("the chosen contract in the details pane", () -> detailsPane(my).contains("UTM60-0815-0002"));
		assertTrue(detailsPane(my).contains("Elbe Harbour Services"));
	}

	@Test
	public void licenceRequestForAChosenVersionReachesTheServer() {
		ContractDetailsActivity detail = openDetail(1);
		tap(detail, R.id.relativeLayoutAddLicence);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.licenceSpinner)).setSelection(1);
		// Spinner position 1 is the second version offered, which the server must record as
		// version 8.1.
		dialog.findViewById(R.id.licenceSubmit).performClick();

		// The dialog closing marks the reply's arrival, and only then are the toast and the
		// recorded request read.
		waitUntil("the licence request", () -> !dialog.isShowing());
		assertEquals(app.getString(R.string.request_licence_done), lastToast());
		// Exactly one recorded request shows that submit sends once; its body carries the contract
		// id, the chosen version and the logged-in user.
		assertEquals(1, server.getLicenceRequests().size());
		JsonObject request = server.getLicenceRequests().get(0);
		assertEquals(5001, request.get("contractId").getAsInt());
		assertEquals("8.1", request.get("version").getAsString());
		assertEquals(USER, request.get("username").getAsString());
	}

	@Test
	public void supportTicketThroughTheFourPagesReachesTheServer() {
		Dialog dialog = openTicketDialog();
		fillPageOne(dialog);
		nextPage(dialog, R.id.pageTwo);
		fillPageTwo(dialog);
		nextPage(dialog, R.id.pageThree);
		// Page three summarises the contract before sending: a ticket count of 3, the premium
		// subscription type and a reaction time starting with 0 - 6.
		assertEquals("3", text(dialog.findViewById(R.id.textViewSupportTicketsCount)).trim());
		assertEquals(app.getString(R.string.support_job_abo_type_premium), text(dialog.findViewById(R.id.textViewAboType)).trim());
		assertTrue(text(dialog.findViewById(R.id.textViewReactionTime)).startsWith("0 - 6 "));

		// Page four becoming visible is the sign that the server answered the send.
		dialog.findViewById(R.id.buttonSend).performClick();
		waitUntil("the confirmation page", () -> dialog.findViewById(R.id.pageFour).getVisibility() == View.VISIBLE);
		JsonObject job = server.findSupportJob(7005);
		assertEquals("VPN drops every hour", job.get("errorDescription").getAsString());
		assertEquals(5001, job.get("contractId").getAsInt());
		// After the send, the server's stored ticket count for contract 5001 reads 2, while page
		// three showed 3 before it.
		assertEquals(2, server.findContract(5001).get("supportTickets").getAsInt());
		dialog.findViewById(R.id.buttonClose).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void supportTicketPagesRefuseEachMissingFieldInTurn() {
		Dialog dialog = openTicketDialog();
		// Each Next with a required field empty toasts that field's message and keeps the page;
		// filling the field moves the refusal on to the next field.
		refused(dialog, R.string.support_job_phone_empty);
		type(dialog, R.id.editTextPhone, "040 1234");
		// The version spinner still at position 0 counts as no version, so a typed phone number
		// alone is still refused.
		refused(dialog, R.string.support_job_version_empty);
		((Spinner) dialog.findViewById(R.id.spinnerSoftwareVersion)).setSelection(2);
		// Text made only of spaces is refused like an empty field.
		type(dialog, R.id.editTextErrorDescription, "   ");
		refused(dialog, R.string.support_job_description_empty);
		type(dialog, R.id.editTextErrorDescription, "No VPN");
		nextPage(dialog, R.id.pageTwo);

		refused(dialog, R.string.support_job_username_empty);
		type(dialog, R.id.editTextUsername, "admin");
		refused(dialog, R.string.support_job_password_empty);
		type(dialog, R.id.editTextPassword, "pw");
		refused(dialog, R.string.support_job_ip_empty);
		type(dialog, R.id.editTextIP, "10.0.0.1");
		// With an IP typed but the connections spinner still at its first entry, Next keeps
		// showing the IP message, so that message also covers the connection choice.
		refused(dialog, R.string.support_job_ip_empty);
		((Spinner) dialog.findViewById(R.id.spinnerConnections)).setSelection(3);
		refused(dialog, R.string.support_job_service_password_empty);
		type(dialog, R.id.editTextServicePassword, "service");
		nextPage(dialog, R.id.pageThree);
	}

	@Test
	public void aContractWithoutVersionsOffersNeitherLicenceNorTicket() {
		// Row 6 is contract 5004, which offers no versions.
		ContractDetailsActivity detail = openDetail(6);
		assertEquals("TV-UTM 20", text(detail.findViewById(R.id.contractName)).trim());
		// The latest dialog is taken before the taps, to show afterwards that neither tap opened a
		// new one.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(detail, R.id.relativeLayoutAddLicence);
		assertEquals(app.getString(R.string.no_requestable_versions), lastToast());
		tap(detail, R.id.relativeLayoutAddSupportTicket);
		assertEquals(app.getString(R.string.new_support_ticket_not_possible), lastToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedRefreshEndsWithItsMessageOnDetailAndList() {
		MyTalvaviaActivity my = openMyContracts(MyTalvaviaActivity.class);
		// Contract 5001's details are opened before the server stops, so both screens exist when
		// their refreshes fail.
		tapRow((ListView) my.findViewById(R.id.listViewContracts), 1);
		ContractDetailsActivity detail = next(my, ContractDetailsActivity.class);
		server.stop();

		for (Activity screen : new Activity[] { detail, my }) {
			// Toasts are cleared for each screen, so lastToast gives this screen's refresh message
			// and not the other screen's.
			ShadowToast.reset();
			SwipeRefreshLayout layout = pull(screen.findViewById(R.id.swipeRefreshLayoutContracts));
			waitUntil("the refresh to end", () -> !layout.isRefreshing());
			assertEquals(app.getString(R.string.reload_not_successful), lastToast());
		}
	}

	@Test
	public void sideIndexLettersJumpToTheirLicenseesAlsoAfterARefreshAddsOne() {
		MyTalvaviaActivity my = openMyContracts(MyTalvaviaActivity.class);
		ListView list = (ListView) my.findViewById(R.id.listViewContracts);
		View index = my.findViewById(R.id.sideIndex);
		// Headers sit at rows 0, 3 and 5, and index letter i must bring headers[i] into view.
		int[] headers = { 0, 3, 5 };
		// From the last letter up, so the list ends at its top, where a pull reloads it.
		for (int i = headers.length - 1; i >= 0; i--)
			assertEquals(headers[i], jump(list, index, i, headers.length));

		// Bergmann Engineering shares a contract with anna, so the refreshed list gets a B.
		stored("contracts", "contractId", 5005).getAsJsonArray("users").add(USER);
		SwipeRefreshLayout layout = pull(my.findViewById(R.id.swipeRefreshLayoutContracts));
		waitUntil("the refreshed list", () -> !layout.isRefreshing());
		// The added licensee's header takes row 3, which moves E from row 3 to 5 and N from row 5
		// to 7, giving the four rows below.
		assertEquals("Bergmann Engineering", rowText(list, 3));
		assertEquals("A\nB\nE\nN\n", text(index));
		int[] refreshed = { 0, 3, 5, 7 };
		for (int i = 0; i < refreshed.length; i++)
			assertEquals(refreshed[i], jump(list, index, i, refreshed.length));
	}

	@Test
	public void leavingTheListBeforeTheContractArrivesOpensNothing() {
		// The controller lets the test pause, stop and destroy the list screen itself.
		ActivityController<MyTalvaviaActivity> controller = leavable(R.id.relativeLayoutMyTalvavia, MyTalvaviaActivity.class);
		ListView list = (ListView) controller.get().findViewById(R.id.listViewContracts);
		// Tapped and left at once: the fetch of the Elbe contract is still on its way.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, list.getAdapter().getItemId(4));
		// The screen is torn down straight after the tap, before the looper has run the contract's
		// reply.
		controller.pause().stop().destroy();
		// Once the contract handler is unregistered, the reply has come in or been dropped, so no
		// activity can still be started after this point.
		waitUntil("the contract's reply", () -> !app.getContentService().isHandlerRegistered(ContentServiceImpl.ID_CONTRACT));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void supportTicketWizardGoesBackAndSendsOneTicketForAContractWithoutSubscriptions() {
		// An empty subscriptions array on contract 5001 leaves page three's subscription type
		// blank.
		stored("contracts", "contractId", 5001).add("subscriptions", new JsonArray());
		Dialog dialog = openTicketDialog();
		fillPageOne(dialog);
		nextPage(dialog, R.id.pageTwo);
		fillPageTwo(dialog);
		nextPage(dialog, R.id.pageThree);
		assertEquals("", text(dialog.findViewById(R.id.textViewAboType)).trim());
		// Back from page three returns to page two, hides Send and shows Next again.
		dialog.findViewById(R.id.buttonBack).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pageTwo).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.buttonSend).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttonNext).getVisibility());
		nextPage(dialog, R.id.pageThree);

		View send = dialog.findViewById(R.id.buttonSend);
		// A send that fails leaves Send working for another try.
		network(false);
		// fingerTap goes through touch handling, so a disabled Send ignores it, which performClick
		// would not.
		fingerTap(send);
		// Send becoming enabled again marks the failed attempt as finished.
		waitUntil("the failed send", () -> send.isEnabled());
		network(true);
		// Send is disabled while a request runs, as the wait above relies on, so the second tap is
		// ignored: the server gets job 7005 but no job 7006.
		fingerTap(send);
		fingerTap(send);
		waitUntil("the confirmation page", () -> dialog.findViewById(R.id.pageFour).getVisibility() == View.VISIBLE);
		assertEquals(5001, server.findSupportJob(7005).get("contractId").getAsInt());
		assertNull("a second ticket", server.findSupportJob(7006));
		// The failed try did not change the count, which is 2, the same as after one successful
		// send.
		assertEquals(2, server.findContract(5001).get("supportTickets").getAsInt());
	}

	@Test
	public void dialogsClosedBeforeTheServerAnswersNoLongerWaitForIt() {
		ContractDetailsActivity detail = openDetail(1);
		tap(detail, R.id.relativeLayoutAddLicence);
		Dialog licence = ShadowDialog.getLatestDialog();
		((Spinner) licence.findViewById(R.id.licenceSpinner)).setSelection(1);
		licence.findViewById(R.id.licenceSubmit).performClick();
		// Cancel comes right after submit, before the looper runs the reply, and must unregister
		// the licence handler at once.
		licence.findViewById(R.id.imageViewCancel).performClick();
		assertFalse(app.getContentService().isHandlerRegistered(ContentServiceImpl.ID_LICENCE));

		tap(detail, R.id.relativeLayoutAddSupportTicket);
		Dialog ticket = ShadowDialog.getLatestDialog();
		fillPageOne(ticket);
		nextPage(ticket, R.id.pageTwo);
		fillPageTwo(ticket);
		nextPage(ticket, R.id.pageThree);
		ticket.findViewById(R.id.buttonSend).performClick();
		// The same holds for the ticket: cancelling straight after Send must unregister the
		// support-job handler.
		ticket.findViewById(R.id.imageViewCancel).performClick();
		assertFalse(app.getContentService().isHandlerRegistered(ContentServiceImpl.ID_START_SUPPORT_JOB));
	}

	private <T extends Activity> T openMyContracts(Class<T> screen) {
		logIn();
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.relativeLayoutContent).findViewById(R.id.relativeLayoutMyTalvavia).performClick();
		// next returns the activity that the start screen launched, typed as the requested class.
		return next(start, screen);
	}

	/** A finger's tap, which an enabled view turns into a click and a disabled one ignores. */
	private void fingerTap(View view) {
		// Both events share one timestamp as their down and event time, so the pair reads as an
		// instant tap.
		long time = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The arguments are downTime, eventTime, action, x, y and metaState: a touch at (1, 1)
			// in the view's coordinates.
			MotionEvent event = MotionEvent.obtain(time, time, action, 1, 1, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// On ACTION_UP a view posts its click instead of running it, so idling the main looper is
		// what runs the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ContractDetailsActivity openDetail(int row) {
		MyTalvaviaActivity my = openMyContracts(MyTalvaviaActivity.class);
		tapRow((ListView) my.findViewById(R.id.listViewContracts), row);
		return next(my, ContractDetailsActivity.class);
	}

	private Dialog openTicketDialog() {
		// The ticket dialog is always opened for contract 5001 from row 1.
		ContractDetailsActivity detail = openDetail(1);
		tap(detail, R.id.relativeLayoutAddSupportTicket);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pageOne).getVisibility());
		return dialog;
	}

	private void fillPageOne(Dialog dialog) {
		type(dialog, R.id.editTextPhone, "040 1234");
		((Spinner) dialog.findViewById(R.id.spinnerSoftwareVersion)).setSelection(1);
		type(dialog, R.id.editTextErrorDescription, "VPN drops every hour");
	}

	private void fillPageTwo(Dialog dialog) {
		type(dialog, R.id.editTextUsername, "admin");
		type(dialog, R.id.editTextPassword, "pw");
		type(dialog, R.id.editTextIP, "10.0.0.1");
		((Spinner) dialog.findViewById(R.id.spinnerConnections)).setSelection(1);
		type(dialog, R.id.editTextServicePassword, "service");
	}

	private void type(Dialog dialog, int id, String text) {
		EditText field = (EditText) dialog.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	private void nextPage(Dialog dialog, int page) {
		dialog.findViewById(R.id.buttonNext).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(page).getVisibility());
	}

	/** Next is refused with the message and the page stays. */
	private void refused(Dialog dialog, int message) {
		ShadowToast.reset();
		// Whichever of page one or page two is showing is the page that must stay visible after
		// the refusal.
		View page = dialog.findViewById(R.id.pageOne).getVisibility() == View.VISIBLE
				? dialog.findViewById(R.id.pageOne) : dialog.findViewById(R.id.pageTwo);
		dialog.findViewById(R.id.buttonNext).performClick();
		assertEquals(app.getString(message), lastToast());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	private String rowText(ListView list, int position) {
		// A fresh row view is built for the position instead of being read from the screen, so
		// off-screen rows can be checked too.
		View row = list.getAdapter().getView(position, null, list);
		TextView description = (TextView) row.findViewById(R.id.textViewDescription);
		String name = ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
		// Header rows have no description view and yield only their name; contract rows yield the
		// name, a space and the description.
		return description == null ? name : name + " " + description.getText();
	}

	private int dueIcon(ListView list, int row) {
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewStatus);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// getCreatedFromResId gives the drawable resource the icon was loaded from, which is
		// compared with R.drawable ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private String detailsPane(Activity activity) {
		View pane = activity.findViewById(R.id.details);
		ListView list = (ListView) pane.findViewById(R.id.contractDetailsListView);
		// The empty string lets wait conditions evaluate to false while the pane has no list yet.
		return list == null ? "" : text(pane) + rowsText(list);
	}

	/** Pulls the content of the layout down by a finger's drag, as a person does to reload. */
	private SwipeRefreshLayout pull(View view) {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
		long time = SystemClock.uptimeMillis();
		// Each pair is an action and a y position at x 40: down at 20, moves to 80 and 300, up at
		// 300, which makes a 280-pixel downward drag.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 80 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } };
		for (int[] move : moves) {
			MotionEvent event = MotionEvent.obtain(time, time, move[0], 40, move[1], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
		// Refreshing right after the UP event shows that the gesture itself started the reload.
		assertTrue("the pull started a refresh", layout.isRefreshing());
		// Idling runs the work the refresh posted before the caller starts waiting for it to end.
		shadowOf(Looper.getMainLooper()).idle();
		return layout;
	}
}
