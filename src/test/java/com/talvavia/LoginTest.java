package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talvavia.mygateprotect.MyTalvaviaActivity;
import com.talvavia.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFromMyContractsOpensTheContracts() {
		StartActivity start = start(StartActivity.class);
		tapMyContracts(start);
		Dialog dialog = loginDialog();
		assertEquals(app.getString(R.string.login), text(dialog.findViewById(R.id.buttonLogin)).trim());
		logInWith(dialog, USER, PASSWORD);

		MyTalvaviaActivity contracts = next(start, MyTalvaviaActivity.class);
		assertFalse(dialog.isShowing());
		assertTrue(app.isLoggedIn());
		assertEquals(USER, app.getUsername());
		assertTrue(rowsText((ListView) contracts.findViewById(R.id.listViewContracts)).contains("Alster Logistics GmbH"));
	}

	@Test
	public void loginFromSettingsReturnsToTheStartPageAndLogoutClearsTheToken() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, R.id.relativeLayoutLogin);
		logInWith(loginDialog(), USER, PASSWORD);
		next(settings, StartActivity.class);
		assertTrue(app.isLoggedIn());

		tap(settings, R.id.relativeLayoutLogin);
		Dialog dialog = loginDialog();
		Button button = (Button) dialog.findViewById(R.id.buttonLogin);
		assertEquals(app.getString(R.string.logout), button.getText().toString());
		assertEquals(PASSWORD, ((EditText) dialog.findViewById(R.id.editTextPassword)).getText().toString());
		button.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(app.isLoggedIn());
		assertEquals("", app.getPassword());
		assertEquals(USER, app.getUsername());
	}

	@Test
	public void loginIsRefusedWithoutBothFieldsWithAWrongPasswordAndWithoutNetwork() {
		StartActivity start = start(StartActivity.class);
		tapMyContracts(start);
		Dialog dialog = loginDialog();

		logInWith(dialog, USER, "");
		assertEquals(app.getString(R.string.user_username_password), lastToast());
		logInWith(dialog, "", PASSWORD);
		assertEquals(app.getString(R.string.user_username_password), lastToast());

		logInWith(dialog, USER, "wrong");
		waitUntil("the refusal", () -> "Wrong e-mail address or password.".equals(lastToast()));
		assertTrue(dialog.isShowing());
		assertFalse(app.isLoggedIn());

		network(false);
		logInWith(dialog, USER, PASSWORD);
		assertEquals(app.getString(R.string.no_network_available), lastToast());
		assertFalse(app.isLoggedIn());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLeadsBackToTheLoginDialog() {
		logIn();
		server.signIn(USER, PASSWORD);
		StartActivity start = start(StartActivity.class);
		tapMyContracts(start);

		waitUntil("the login dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.editTextPassword) != null);
		Dialog dialog = loginDialog();
		assertFalse(app.isLoggedIn());
		assertEquals(app.getString(R.string.login), text(dialog.findViewById(R.id.buttonLogin)).trim());
		assertEquals(USER, ((EditText) dialog.findViewById(R.id.editTextUser)).getText().toString());
	}

	@Test
	public void aLoginDialogLeftOnADestroyedScreenIsBuiltAgainForTheNewOne() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		tap(controller.get(), R.id.relativeLayoutLogin);
		Dialog left = loginDialog();
		controller.recreate();
		SettingsActivity settings = controller.get();
		tap(settings, R.id.relativeLayoutLogin);
		Dialog dialog = loginDialog();
		assertNotSame(left, dialog);
		logInWith(dialog, USER, PASSWORD);
		next(settings, StartActivity.class);
		assertTrue(app.isLoggedIn());
	}

	private void tapMyContracts(StartActivity start) {
		start.findViewById(R.id.relativeLayoutContent).findViewById(R.id.relativeLayoutMyTalvavia).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Dialog loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("login dialog showing", dialog != null && dialog.isShowing()
				&& dialog.findViewById(R.id.editTextPassword) != null);
		return dialog;
	}

	private void logInWith(Dialog dialog, String user, String password) {
		((EditText) dialog.findViewById(R.id.editTextUser)).setText(user);
		((EditText) dialog.findViewById(R.id.editTextPassword)).setText(password);
		dialog.findViewById(R.id.buttonLogin).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
