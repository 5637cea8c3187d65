/*
 * Stand-in for com.google.analytics.tracking.android.EasyTracker from the Google Analytics SDK v2
 * (not available here). A small replacement with only the members the app calls; it hands out one
 * Tracker that logs instead of sending anything.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Gives access to the app's tracker.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The real tracker reads its settings through the context; the stand-in needs none.
	 */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return TRACKER;
	}
}
