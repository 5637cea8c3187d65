/*
 * Stand-in for com.google.android.gms.common.ConnectionResult from Google Play services (not
 * available here). A small replacement with the one constant the app reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	/** Play services are present and usable. */
	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
