/*
 * Stand-in for com.google.android.gms.maps.GoogleMap from Google Play services (not available
 * here). A small replacement with only the members the app calls; it draws nothing but records
 * the markers, the camera update and the location setting, which getMarkers(), getCameraUpdate()
 * and isMyLocationEnabled() give back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that records what is put on it.
 */
public final class GoogleMap {

	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate cameraUpdate;
	private boolean myLocationEnabled;

	GoogleMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Records a marker.
	 */
	public void addMarker(MarkerOptions options) {
		// Returns nothing, unlike the real map, which returns the added Marker.
		markers.add(options);
	}

	/**
	 * The markers added so far, in order.
	 */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	/**
	 * Records the camera update; the camera moves at once.
	 */
	public void animateCamera(CameraUpdate update) {
		this.cameraUpdate = update;
	}

	/**
	 * The last camera update, or null if the camera was never moved.
	 */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}
}
