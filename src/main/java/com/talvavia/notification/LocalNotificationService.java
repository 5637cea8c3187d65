/*
 * Keeps the list of contract reminders, stores it as JSON through FileService, and schedules one
 * AlarmManager alarm that broadcasts to AlarmReceiver for each reminder still in the future. The
 * constructor loads the stored list, so initNotifications can re-arm the alarms on its own.
 * updateContractNotifications cancels the alarms of the old list before swapping in the new one,
 * then saves it and schedules.
 */
package com.talvavia.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvavia.TalvaviaApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.lanterix.lib.utils.FileService;
import de.lanterix.lib.utils.LogBlg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalNotificationService {
	public static final String TAG = LocalNotificationService.class.getSimpleName();
	
	private Context context;
	private List<ContractNotification> contractNotificationList = new ArrayList<ContractNotification>();
	private AlarmManager alarmManager;
	private FileService fileService;
	
	public LocalNotificationService(Context context, FileService fileService) {
		this.context = context;
		this.fileService = fileService;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		loadReminderData();
	}
	
	public void initNotifications(){
		for(ContractNotification contractNotification : contractNotificationList){
			// Reminders whose time has passed stay in the list but get no alarm; notificationDate
			// must be non-null here.
			if(contractNotification.getNotificationDate().getTime() > new Date().getTime()){
				PendingIntent pendingIntent = createPendingIntent(contractNotification);
				// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time
				// comes.
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						contractNotification.getNotificationDate().getTime(), pendingIntent);
			}
		}
	}

	public void updateContractNotifications(List<ContractNotification> contractNotificationList) {
		// Must come before the assignment, because the cancel intents are rebuilt from the
		// contract ids of the old list.
		removeAllReminder();
		this.contractNotificationList = contractNotificationList;
		saveReminderData();

		initNotifications();
	}

	private PendingIntent createPendingIntent(
			ContractNotification contractNotification) {
		Intent appIntent = new Intent(context, AlarmReceiver.class);
  		appIntent.putExtra("contractNotification", contractNotification);
  		// The data URI makes the intents of different contracts unequal, so each contract gets its
  		// own PendingIntent and cancel finds exactly that one.
  		appIntent.setData(Uri.parse("talvaviaAlarm://" + contractNotification.getContractId()));
  		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, contractNotification.getContractId(), appIntent, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}
	
 
	public void setContractNotificationList(
			List<ContractNotification> contractNotificationList) {
		// Neither saves nor schedules; the caller decides when to call initNotifications.
		this.contractNotificationList = contractNotificationList;
	}
	
	private void saveReminderData(){
		Gson gson = new Gson();
		String reminderList = gson.toJson(contractNotificationList);
		fileService.saveToFile(TalvaviaApplication.REMINDER_FILENAME_JSON, reminderList);
	}
	
	private void loadReminderData(){
		String reminderListString = fileService.readFromFile(TalvaviaApplication.REMINDER_FILENAME_JSON);
		Gson gson = new Gson();
		Type collectionType = new TypeToken<List<ContractNotification>>(){}.getType();
		try{
			// On malformed JSON the field keeps its initial empty list; text that yields no list
			// leaves null, which the next check replaces.
			contractNotificationList = gson.fromJson(reminderListString, collectionType);
		} catch(JsonSyntaxException e){}
		if(contractNotificationList == null){
			contractNotificationList = new ArrayList<ContractNotification>();
		}
		LogBlg.v(TAG, "Load: Anzahl Reminder: " + contractNotificationList.size());
	}

	public void removeAllReminder() {
		if(contractNotificationList != null){
			for(ContractNotification contractNotification : contractNotificationList){
				// The PendingIntent is cancelled too, or the next alarm reuses it with the old extras.
				PendingIntent pendingIntent = createPendingIntent(contractNotification);
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
			}
			// The list itself is kept and written back unchanged; only the alarms are cancelled.
			saveReminderData();
		}
	}
}
