/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate from Google Play services (not available
 * here). A small replacement that keeps the target and zoom so they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target at a zoom level, made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * The real CameraUpdate has no getters.
	 */
	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}
}
