package com.talvavia.api.requests;

/**
 * Payload of the sign-in request: user name and password.
 */
public class SignInData {

	/**
	 * The email the user typed. doLogin stores it as the username only after success.
	 */
	private String username;
	private String password;

	public SignInData(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
