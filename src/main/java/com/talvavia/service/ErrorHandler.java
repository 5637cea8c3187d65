/*
 * Callback interface with one method that receives an exception to report.
 */
package com.talvavia.service;

public interface ErrorHandler {
    void showError(Exception e);
}
