package com.talvavia.service;

/**
 * Callback that lets the service ask for a login and report when it has finished.
 */
public interface LoginListener {
    /**
     * Asks for the login to be shown.
     *
     * @param requestId the request ID of the caller
     */
    void showLogin(int requestId);

    /**
     * Is called after the login has been successfully finished
     *  @param requestId the request ID of the caller
     */
    void afterLogin(int requestId);
}
