/*
 * Keeps a GCM registration id in shared preferences together with the app version and an expiry
 * time, and registers the device in the background on request. getRegistrationId returns the
 * stored id only while it is still valid and returns an empty string otherwise, which signals that
 * registerBackground is needed. registerBackground obtains a new id, saves it through
 * saveRegistrationId and then hands it to the subclass through onDeviceRegistered. Google Play
 * Services availability is checked once, at construction, and only logged.
 */
package com.talvavia.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.lanterix.lib.utils.LogBlg;

import java.io.IOException;
import java.sql.Timestamp;

public abstract class PushService {
    public static final String TAG = PushService.class.getSimpleName();


    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PREF_GCM_REGISTRATION_ID = "PREF_GCM_REGISTRATION_ID";
    private static final String PREF_GCM_APP_VERSION = "PREF_GCM_APP_VERSION";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * 1000 × 3600 × 24 × 7 = 604,800,000 ms, which still fits in an int before it is widened to
     * long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; // 7 days

    private SharedPreferences sharedPreferences;

    protected GoogleCloudMessaging gcm;

    protected String registrationId;

    private Context context;

    private String SENDER_ID;

    public PushService(Context context, SharedPreferences sharedPreferences, String senderId) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.SENDER_ID = senderId;

        // A missing or outdated Play Services install is only logged, and construction still
        // succeeds.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (errorCode != ConnectionResult.SUCCESS) {
            LogBlg.e(TAG, "Missing google play services. Error Code: " + errorCode);
        } else {
            LogBlg.v(TAG, "google play service is available");
        }

    }



    /**
     * Reads the versionCode of the installed package. Looking up the app's own package is not
     * expected to fail, so that case is rethrown as an unchecked exception.
     */
    public int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getRegistrationId() {
        String registrationId = sharedPreferences.getString(PREF_GCM_REGISTRATION_ID, "");
        if (registrationId.length() == 0) {
            LogBlg.v(TAG, "Registration not found.");
            return "";
        }
        // A stored id is only valid for the app version it was registered with and until it expires
        int registeredVersion = sharedPreferences.getInt(PREF_GCM_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion || isRegistrationExpired()) {
            LogBlg.v(TAG, "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    private boolean isRegistrationExpired() {
        // checks if the information is not stale
        long expirationTime =
                sharedPreferences.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // With no stored expiry, the default of -1 is always in the past, so the registration
        // counts as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    public void registerBackground() {

        // register blocks on network I/O, so it runs on an AsyncTask worker thread. As a result,
        // onDeviceRegistered is also called off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Created lazily and kept in the field, so repeated registrations reuse one
                    // instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    if (gcm != null) {
                        registrationId = gcm.register(SENDER_ID);
                        LogBlg.v(TAG, "Device registered, new registration id: " + registrationId);

                        // Saving before notifying the subclass means the id is already stored when
                        // it is passed on. If register throws, neither step happens and the
                        // previously stored values stay.
                        saveRegistrationId(registrationId);
                        onDeviceRegistered(registrationId);
                    } else {
                        LogBlg.e(TAG, "Can't get Google Cloud Messaging Instance");
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return null;
            }

        }.execute(null, null, null);
    }

    protected abstract void onDeviceRegistered(String registrationId);

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param registrationId registration ID
     */
    private void saveRegistrationId(String registrationId) {
        // Version and expiry are stored with the id so getRegistrationId can reject it after an
        // app update or after seven days. For example, an id saved at time t is returned until t +
        // 604,800,000 ms.
        int appVersion = getAppVersion();
        LogBlg.v(TAG, "Saving GCM registration id on app version " + appVersion);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_GCM_REGISTRATION_ID, registrationId);
        editor.putInt(PREF_GCM_APP_VERSION, appVersion);

        /**
         * We need to save also the expiration time based on the current time.
         * Because the isRegistrationExpired is based on System.getCurrentTimeMillis()
         */
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
        LogBlg.v(TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);

        // commit writes synchronously, which is acceptable because the only caller shown runs on
        // the background thread.
        editor.commit();
    }


}
