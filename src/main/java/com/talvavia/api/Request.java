package com.talvavia.api;

import com.talvavia.entity.Auth;

/**
 * Root of every JSON request body: the request name, the auth block and the request's payload.
 */
public class Request {

	/**
	 * Must be the name of an ApiRequests constant, because ContentServiceImpl reads it back with
	 * ApiRequests.valueOf.
	 */
	private String request;
	private Auth auth;
	/**
	 * The payload; left null when the request has none, so Gson leaves it out.
	 */
	protected Object data;

	public Request(String request) {
		this.request = request;
	}

	public String getRequest() {
		return request;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public Object getData() {
		return data;
	}
}
