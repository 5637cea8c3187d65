/*
 * Callbacks through which ApiHandler reports an asynchronous call's result or failure.
 */
package de.lanterix.lib.api;

public interface ApiCallListenerInterface {
	public void beforeBackgroundComplete(ApiResponse response);
	public void onComplete(ApiResponse response);
	public void onError(Exception e);
}
