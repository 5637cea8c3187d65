/*
 * Stand-in for com.google.android.gms.maps.UiSettings from Google Play services (not available
 * here). A small replacement with only the setting the app uses.
 */
package com.google.android.gms.maps;

/**
 * The user interface settings of a map.
 */
public final class UiSettings {

	/**
	 * Starts false; real default is true.
	 */
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		this.myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
