package com.talvavia.entity;

import java.io.Serializable;

/**
 * The answer to a successful sign-in: the session token for later secured requests.
 */
public class SignIn implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When it is null, doLogin stores an empty token instead.
	 */
	private String token;

	public SignIn() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
