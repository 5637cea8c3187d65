/*
 * Turns an alarm broadcast carrying a ContractNotification into a status bar notification that
 * opens StartActivity. The contract id serves as the PendingIntent request code, as the intent's
 * data URI and as the notification id. Each contract therefore has its own notification, and a new
 * alarm for the same contract replaces the one already shown. The text comes from a string
 * resource filled with licensee, contract number and a locale-formatted due date.
 */
package com.talvavia.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.talvavia.R;
import com.talvavia.StartActivity;

public class AlarmReceiver extends BroadcastReceiver {
  	public static final String TAG = AlarmReceiver.class.getSimpleName();
  	
  	@SuppressLint("NewApi")
	@Override
  	public void onReceive(Context context, Intent intent) {

  		// Notification Manager holen
  		NotificationManager notificationManager = 
  		  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

  		// The broadcast must carry extras with a ContractNotification under this key, otherwise
  		// this line or the calls on the result throw.
  		ContractNotification contractNotification =  (ContractNotification) intent.getExtras().getSerializable("contractNotification");
  		// Intent erzeugen, der Activity startet
  		Intent appIntent = new Intent(context, StartActivity.class);
  		appIntent.putExtra("contractNotification", contractNotification);
  		// If StartActivity is already on top it is reused and receives the intent through
  		// onNewIntent; otherwise the activities above it are cleared.
  		appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		appIntent.setData(Uri.parse("talvaviaAlarm://" + contractNotification.getContractId()));
  		
  		PendingIntent pIntent = PendingIntent.getActivity(context, contractNotification.getContractId(), appIntent, PendingIntent.FLAG_ONE_SHOT);

  		// Notification objekt erzeugen
  		String dueDate = "";
  		// A null due date fills the placeholder with an empty string.
  		if(contractNotification.getDueDate() != null){
  			dueDate = DateFormat.getDateFormat(context).format(contractNotification.getDueDate());
  		}
  		String content = context.getResources().getString(R.string.local_notification_content, contractNotification.getLicensee(), contractNotification.getContractNo(), dueDate);
  		Notification noti;
  		// Below API 16 the compat builder is used, and it gets no expanded text style here.
  		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
  			noti = new NotificationCompat.Builder(context)
  			  .setContentTitle(context.getResources().getString(R.string.local_notification_title))
  			  .setContentText(content)
  			  .setSmallIcon(R.drawable.talvavia_app_icon)
  			  .setContentIntent(pIntent)
  			  .build();
  		} else {
  			// wenn die API >= 16 dann BigTextStyle verwenden
  			noti = new Notification.Builder(context)
  	    	  .setContentTitle(context.getResources().getString(R.string.local_notification_title))
  	    	  .setContentText(content)
  	    	  .setStyle(new Notification.BigTextStyle().bigText(content))
  	    	  .setSmallIcon(R.drawable.talvavia_app_icon)
  	    	  .setContentIntent(pIntent) 
  	        .build();
  		}

  		// Flag setzen, damit das Event auf dem Gerät verbleibt bis es angeklickt wird
  		noti.flags |= Notification.FLAG_AUTO_CANCEL;

  		// Notification Starten
  		notificationManager.notify(contractNotification.getContractId(), noti);
  	}
}
