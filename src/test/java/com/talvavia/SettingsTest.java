/*
 * Tests the settings screen on phone and tablet. The push box and its label both flip the
 * allowPushNotifications preference in the preference file named after the application class. The
 * contact entry sends an email intent, and legal text and imprint open LegalImprintActivity. The
 * imprint is loaded from the server and shown as formatted text, and its four social icons open
 * their links. On the tablet, legal text and imprint appear in the side pane without leaving the
 * app.
 */
package com.talvavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvavia.settings.LegalImprintActivity;
import com.talvavia.settings.SettingsActivity;
import com.talvavia.settings.SettingsTabletActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SettingsTest extends AppTestBase {

	@Test
	public void pushMessagesSwitchOnAndOff() {
		SettingsActivity settings = start(SettingsActivity.class);
		// Push notifications start switched off.
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBoxPushnotifications)).isChecked());
		tap(settings, R.id.checkBoxPushnotifications);
		assertTrue(pushAllowed());

		// A new screen reads the stored preference, so its box starts ticked.
		SettingsActivity again = start(SettingsActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxPushnotifications)).isChecked());
		// Tapping the label toggles the preference as well, so both views share one handler.
		tap(again, R.id.checkBoxPushnotificationsLabel);
		assertFalse(pushAllowed());
	}

	@Test
	public void contactLegalTextAndImprintWithItsLinks() {
		SettingsActivity settings = start(SettingsActivity.class);
		tap(settings, R.id.relativeLayoutContact);
		Intent mail = nextForeignIntent(settings);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "info@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		tap(settings, R.id.relativeLayoutLegal);
		LegalImprintActivity legal = next(settings, LegalImprintActivity.class);
		// Legal text and imprint share one activity type; the header and content tell which one
		// was opened.
		assertEquals(settings.getString(R.string.legal), content(legal, R.id.textViewHeader));
		assertEquals(settings.getString(R.string.legal_content), content(legal, R.id.textViewLegalImprinContent));

		tap(settings, R.id.relativeLayoutImprint);
		LegalImprintActivity imprint = next(settings, LegalImprintActivity.class);
		assertEquals(settings.getString(R.string.imprint), content(imprint, R.id.textViewHeader));
		assertImprintShown(imprint);
		// Each pair is an icon id and the string resource whose URL the view intent must carry.
		int[][] links = { { R.id.imageViewFacebook, R.string.link_facebook }, { R.id.imageViewXing, R.string.link_xing },
				{ R.id.imageViewLinkedIn, R.string.link_linkedin }, { R.id.imageViewYoutube, R.string.link_youtube } };
		for (int[] link : links) {
			tap(imprint, link[0]);
			Intent browser = nextForeignIntent(imprint);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(imprint.getString(link[1]), browser.getDataString());
		}
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletShowsLegalTextAndImprintBesideTheList() {
		SettingsTabletActivity settings = start(SettingsTabletActivity.class);
		tap(settings, R.id.relativeLayoutLegal);
		assertEquals(settings.getString(R.string.legal_content),
				text(settings.findViewById(R.id.details)).trim());
		tap(settings, R.id.relativeLayoutImprint);
		assertImprintShown(settings);
		// A null intent shows the tablet kept the legal text and imprint inside the app.
		assertNull(nextForeignIntent(settings));
	}

	/** The imprint comes from the server and is shown as formatted text. */
	private void assertImprintShown(Activity activity) {
		// The wait is needed because the imprint arrives from the server after the screen opens.
		waitUntil("the imprint", () -> content(activity, R.id.textViewLegalImprinContent).contains("Talvavia GmbH"));
		String shown = content(activity, R.id.textViewLegalImprinContent);
		// No literal paragraph tag in the shown text means the HTML was turned into formatted
		// text.
		assertTrue(shown, shown.contains("Commercial register: Hamburg HRB 000000") && !shown.contains("<p>"));
	}

	/** The preference the push receiver reads. */
	private boolean pushAllowed() {
		// Reads the push permission with false as the default, matching a fresh install.
		return app.getSharedPreferences(TalvaviaApplication.class.getName(), Context.MODE_PRIVATE)
				.getBoolean("allowPushNotifications", false);
	}

	private String content(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
