/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil from Google Play services (not
 * available here). A small replacement: the stand-in services are always present.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Always {@link ConnectionResult#SUCCESS}, since the stand-in services come with the app.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
