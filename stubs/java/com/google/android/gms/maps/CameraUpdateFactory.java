/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory from Google Play services (not
 * available here). A small replacement with only the factory method the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
