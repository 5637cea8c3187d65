/*
 * Position bean that travels inside Auth with each request. The coordinates are strings, so
 * formatting and parsing the numbers is left to the code that builds or reads a Location.
 */
package com.talvavia.entity;

import java.io.Serializable;

/**
 * A position sent inside Auth, latitude and longitude as decimal strings.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private String latitude;
	private String longitude;

	public Location() {
	}

	public Location(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
