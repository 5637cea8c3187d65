package de.lanterix.lib.api;

/**
 * An answer whose body was read into a string.
 */
public class StringApiResponse extends ApiResponse {

	private String body;

	public StringApiResponse(String body, int statusCode) {
		super(statusCode);
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
