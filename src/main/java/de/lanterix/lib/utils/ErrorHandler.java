/*
 * Prints the stack trace of each non-null exception, then forwards it to the single registered
 * listener.
 */
package de.lanterix.lib.utils;

/**
 * Klasse, die globale Fehler verwaltet
 * 
 *
 */
public class ErrorHandler {

	public static final String TAG = ErrorHandler.class.getSimpleName();
	
	private ExceptionListenerInterface listener;
	
	public void handleException(Exception e) {
		if (e != null) {
			e.printStackTrace();
			listener.onException(e);
		} else {
			LogBlg.e(TAG, "can't handle exception, null given.");
		}
	}
	
	/**
	 * Replaces any earlier listener; it must be called before handleException.
	 */
	public void addExceptionListener(ExceptionListenerInterface listener) {
		this.listener = listener;
	}
	
}
