/*
 * Checked exception for failed API calls, optionally wrapping the underlying cause.
 */
package com.talvavia.api;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApiException (Throwable cause) {
        super(cause);
    }
    
    public ApiException () {
    }

}
