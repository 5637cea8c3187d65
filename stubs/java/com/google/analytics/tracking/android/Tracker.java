/*
 * Stand-in for com.google.analytics.tracking.android.Tracker from the Google Analytics SDK v2 (not
 * available here). A small replacement with only the members the app calls: it keeps the app name
 * and fields and logs each screen view instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the screen views of the app.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private String appName;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker() {
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Logs the view with the app name and fields set so far.
	 */
	public void sendView(String appScreen) {
		Log.i(TAG, "sendView " + appScreen + " app=" + appName + " fields=" + fields);
	}
}
