package de.lanterix.lib.api;

/**
 * Wird geworfen, wenn bei einem Aufruf eines API-Endpunktes was schief geht.
 *
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps a lower-level failure so callers catch one type.
	 */
	public ApiException(Exception e) {
		super(e);
	}

	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);
	}

}
