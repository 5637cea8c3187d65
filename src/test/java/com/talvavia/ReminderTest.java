/*
 * Tests contract reminders, which are scheduled as AlarmManager alarms and later posted as
 * notifications. The first test logs in and opens the "my" section from its start tile, which
 * fetches the contracts. It checks that one wake-up alarm is set NOTIFICATION_DAYS_BEFORE_DUE_DATE
 * days before a due date, fires it, and reads the notification posted under the contract id. The
 * second test feeds updateContractNotifications directly to show that past dates are skipped, that
 * each call replaces the earlier set, and that logout clears it.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talvavia.mygateprotect.MyTalvaviaActivity;
import com.talvavia.notification.ContractNotification;
import com.talvavia.notification.LocalNotificationService;
import com.talvavia.service.ContentServiceImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReminderTest extends AppTestBase {

	/**
	 * One day in milliseconds, 86,400,000, kept as a long so the day sums below do not overflow
	 * int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void fetchedContractsSetAlarmsWhoseReceiverPostsTheNotification() {
		logIn();
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.relativeLayoutContent).findViewById(R.id.relativeLayoutMyTalvavia).performClick();
		next(start, MyTalvaviaActivity.class);

		// Only 5001 (due in 90 days) has its reminder, 30 days before, still ahead.
		List<ScheduledAlarm> alarms = alarms();
		// Exactly one alarm shows that contracts whose reminder date has passed got none.
		assertEquals(1, alarms.size());
		ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long expected = System.currentTimeMillis()
				+ (90 - ContentServiceImpl.NOTIFICATION_DAYS_BEFORE_DUE_DATE) * DAY;
		// A one-minute tolerance covers the time between scheduling and this check.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60000);

		// Firing the alarm sends its pending intent, and the receiver posts the notification under
		// the contract id 5001.
		shadowOf(alarmManager()).fireAlarm(alarm);
		waitUntil("the notification", () -> shadowOf(notificationManager()).getNotification(5001) != null);
		Notification notification = shadowOf(notificationManager()).getNotification(5001);
		assertEquals(app.getString(R.string.local_notification_title),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		String content = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(content, content.contains("C-2026-0101") && content.contains("Alster Logistics GmbH"));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
		// The start page receives the whole ContractNotification, so it can tell which contract
		// the tap was for.
		assertEquals(5001, ((ContractNotification) opens.getSerializableExtra("contractNotification")).getContractId().intValue());
	}

	@Test
	public void remindersSkipPastDatesAndAnUpdateReplacesTheOldOnes() {
		LocalNotificationService reminders = app.getLocalNotificationService();
		// The dates are 1 day ago, in 10 days and in 20 days, so only two alarms are set, and the
		// first one set is for 10 days.
		reminders.updateContractNotifications(Arrays.asList(reminder(1, -1), reminder(2, 10), reminder(3, 20)));
		assertEquals(2, alarms().size());
		assertEquals(System.currentTimeMillis() + 10 * DAY, alarms().get(0).getTriggerAtMs(), 60000);

		// A later update with one reminder leaves only its alarm, so the two earlier ones were
		// cancelled.
		reminders.updateContractNotifications(Arrays.asList(reminder(4, 5)));
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(1, alarms.size());
		assertEquals(System.currentTimeMillis() + 5 * DAY, alarms.get(0).getTriggerAtMs(), 60000);

		// The same contract with a new licensee: its alarm carries the new one.
		ContractNotification renamed = reminder(4, 5);
		renamed.setLicensee("Elbe Data AG");
		reminders.updateContractNotifications(Arrays.asList(renamed));
		// The alarm's saved intent holds the reminder of the latest update, not the one first
		// scheduled for contract 4.
		Intent fires = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals("Elbe Data AG", ((ContractNotification) fires.getSerializableExtra("contractNotification")).getLicensee());

		// A logout drops the reminders of the contracts that are gone.
		app.doLogout();
		assertEquals(0, alarms().size());
	}

	/**
	 * Builds a reminder inDays days from now, negative for the past, with its due date 30 days
	 * after the reminder and the contract number "C-" plus the id.
	 */
	private ContractNotification reminder(int contractId, int inDays) {
		Date notificationDate = new Date(System.currentTimeMillis() + inDays * DAY);
		ContractNotification reminder = new ContractNotification(contractId, "Licensee " + contractId,
				new Date(notificationDate.getTime() + 30 * DAY), "C-" + contractId);
		reminder.setNotificationDate(notificationDate);
		return reminder;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager()).getScheduledAlarms();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
