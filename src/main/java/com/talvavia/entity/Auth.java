/*
 * Serializable holder for the credentials and context attached to a request through
 * Request.setAuth. It has only getters and setters, so nothing here checks or derives a value.
 */
package com.talvavia.entity;

import java.io.Serializable;

/**
 * The authentication block sent with every request: language, user, token and location.
 */
public class Auth implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two-letter codes for the language field; nothing here checks that language holds one of
	 * them.
	 */
	public static final String LANGUAGE_GERMAN = "de";
	public static final String LANGUAGE_ENGLISH = "en";

	private String language;
	private String username;
	private String token;
	private Location location;

	public Auth() {
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
