/*
 * Receives the exceptions that ErrorHandler forwards from handleException.
 */
package de.lanterix.lib.utils;

public interface ExceptionListenerInterface {
	public void onException(Exception e);
}
