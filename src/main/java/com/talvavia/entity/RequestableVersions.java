package com.talvavia.entity;

import java.io.Serializable;

/**
 * A version a licence can be requested for; toString returns the name for spinners.
 */
public class RequestableVersions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public RequestableVersions() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns the name unchanged, null included.
		return name;
	}
}
