package de.lanterix.lib.api;

/**
 * The answer to an API call, holding its HTTP status code.
 */
public class ApiResponse {

	private int statusCode;

	public ApiResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
