/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer from Google Play services (not
 * available here). A small replacement: the stand-in maps need no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * Declares the exception like the Play services versions the app was written for; the
	 * stand-in service is always present, so it is never thrown.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
