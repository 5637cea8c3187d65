/*
 * Tests push messaging: registration at start reaches the test server, and incoming pushes become
 * notifications only after the user allows them in settings. The first test waits until the server
 * holds a token and compares it with the id stored under PREF_GCM_REGISTRATION_ID, then sends one
 * more registration with no listener. The second broadcasts the same push before and after ticking
 * the settings box and counts the notifications.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talvavia.api.requests.PushRegisterRequest;
import com.talvavia.push.PushService;
import com.talvavia.settings.SettingsActivity;

import java.util.Collections;

import org.junit.Test;

public class PushTest extends AppTestBase {

	@Test
	public void registersForPushAtStartAndSendsTheIdToTheServer() {
		// Registration runs on its own when the app starts, so the test only waits for its result.
		waitUntil("the push registration to reach the server", () -> !server.getPushTokens().isEmpty());
		String stored = app.getSharedPreferences().getString(PushService.PREF_GCM_REGISTRATION_ID, "");
		// A singleton list means the server received exactly one registration, and it used the
		// stored id.
		assertEquals(Collections.singletonList(stored), server.getPushTokens());

		// A call that nobody waits for, without a listener, is sent all the same.
		app.getApiService().performApiCall(new PushRegisterRequest("sent-without-listener"), null);
		waitUntil("the second registration", () -> server.getPushTokens().contains("sent-without-listener"));
	}

	@Test
	public void incomingPushBecomesANotificationOnlyWhileAllowed() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The action is the cloud messaging receive action, and the category is the app's package;
		// title and message travel as extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.talvavia")
				.putExtra("title", "Security patch").putExtra("message", "Firmware 8.2.1 is available");
		app.sendBroadcast(push);
		// Idling lets the receiver handle the broadcast before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// Ticking the settings box stores the permission that the receiver checks.
		tap(start(SettingsActivity.class), R.id.checkBoxPushnotifications);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Security patch", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Firmware 8.2.1 is available", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the start page.
		assertEquals(StartActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
