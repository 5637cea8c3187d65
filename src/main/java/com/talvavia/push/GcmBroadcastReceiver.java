/*
 * Receives GCM broadcasts and, if the user has turned pushes on in the app's shared preferences,
 * turns data messages into a system notification that opens StartActivity. onReceive must store
 * the context in a field first, because the preference check and the notification code both read
 * it from there. Send-error and deleted-messages events are only logged. Every other message type
 * has its title, message and ticker extras read and passed to showNotification.
 */
package com.talvavia.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.StartActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.lanterix.lib.utils.LogBlg;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    /**
     * Every notification is posted under this same id, so a new push replaces the previous one
     * instead of stacking. It also serves as the PendingIntent request code.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Context context;
    public static final int MAX_NOTIFICATION_ITEMS = 7;
    AtomicInteger i = new AtomicInteger();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before isPushNotificationsAllowed and showNotification run, since both read
        // context from this field.
        this.context = context;

        // The preference defaults to false, so nothing is shown until the user has opted in. In
        // that case setResultCode is not called either.
        if (!isPushNotificationsAllowed()) {
            LogBlg.v(TAG, "Pushnachrichten anzeigen ist deaktiviert");
        } else {

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                LogBlg.v(TAG, "Send error: " + intent.getExtras().toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                LogBlg.v(TAG, "Deleted messages on server: " + intent.getExtras().toString());
            } else {
                // Each extra stays null when it is absent, and showNotification then skips the
                // matching builder call. For example, a push carrying only message gets content
                // text but no title or ticker.
                String title = null;
                if(intent.getExtras().containsKey("title")) {
                    title =intent.getExtras().getString("title");
                }

                String msg = null;
                if(intent.getExtras().containsKey(PushService.EXTRA_MESSAGE)) {
                    msg =intent.getExtras().getString(PushService.EXTRA_MESSAGE);
                }

                String tickerMessage = null;
                if(intent.getExtras().containsKey("ticker_message")) {
                    tickerMessage =intent.getExtras().getString("ticker_message");
                }

                showNotification(title, msg,tickerMessage);

            }
            // Reached for every message type once pushes are allowed, including the two cases that
            // are only logged.
            setResultCode(Activity.RESULT_OK);
        }
    }

    private boolean isPushNotificationsAllowed() {
        // The preferences file is named after the application class, so the allow flag must be
        // written to that same file.
        SharedPreferences pref = context.getSharedPreferences(TalvaviaApplication.class.getName(), Context.MODE_PRIVATE);
        boolean allowPush = pref.getBoolean(TalvaviaApplication.PREF_ALLOW_PUSHES, false);
        return allowPush;
    }

    // Put the message into a notification and post it.
    private void showNotification(String title, String msg, String tickerMessage) {

        LogBlg.v(TAG, "onReceive GCM message: " + msg);

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent appIntent = new Intent(context, StartActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing StartActivity to the front and closes the
        // activities above it instead of starting another copy. FLAG_ONE_SHOT lets the pending
        // intent fire only once.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
               NOTIFICATION_ID , appIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.talvavia_app_icon)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(contentIntent);

        if (title != null) {
            mBuilder.setContentTitle(title);
        }

        if (msg != null) {
            mBuilder.setContentText(msg);
        }

        if(tickerMessage != null ) {
            mBuilder.setTicker(tickerMessage);
        }

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
