/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException from Google
 * Play services (not available here). A small replacement the app catches; the stand-in services
 * never throw it.
 */
package com.google.android.gms.common;

/**
 * Thrown when Play services are missing.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
