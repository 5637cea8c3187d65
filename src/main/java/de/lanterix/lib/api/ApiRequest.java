package de.lanterix.lib.api;

/**
 * A GET request to one URL, run by ApiHandler; the answer comes back as a StringApiResponse.
 */
public class ApiRequest {

	private String url;

	public ApiRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
