/*
 * Status block of a server answer. ContentServiceImpl compares errorId with ApiService.ERRORID_0
 * for success and with 2 for a rejected token, and otherwise reports errorMessage.
 */
package com.talvavia.api;

/**
 * Outcome of a request: errorId 0 means success, otherwise errorMessage says why.
 */
public class Result {

	private int errorId;
	private String errorMessage;

	public Result() {
	}

	public int getErrorId() {
		return errorId;
	}

	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "Result [errorId=" + errorId + ", errorMessage=" + errorMessage + "]";
	}
}
