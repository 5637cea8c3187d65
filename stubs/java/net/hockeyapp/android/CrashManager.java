/*
 * Stand-in for net.hockeyapp.android.CrashManager from the HockeySDK (not available here). A small
 * replacement: there is no crash report service, so registering only logs.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

	private static final String TAG = "CrashManager";

	/**
	 * The real call sends pending crash reports for the app id; the stand-in logs the app id.
	 */
	public static void register(Context context, String appIdentifier) {
		Log.i(TAG, "register " + appIdentifier);
	}
}
