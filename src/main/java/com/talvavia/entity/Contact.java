/*
 * Serializable bean for one partner from the listContacts answer. ContentServiceImpl holds a list
 * of them, writes it to the ContentPersister and hands it to PartnerListFragment. It keeps
 * Object.equals, so two instances with the same contactId are still not equal.
 */
package com.talvavia.entity;

import java.io.Serializable;

/**
 * One partner company with its address and position; distance is filled in on the client.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so a missing id stays null instead of becoming 0.
	 */
	private Integer contactId;
	private String companyName;
	private String streetNo;
	private String postalCode;
	private String town;
	private String country;
	private String telephone;
	private String fax;
	private String email;
	/**
	 * Primitive doubles: a position missing from the JSON stays 0.0, which cannot be told apart
	 * from a real position at 0.0/0.0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Distance to the device in km, set by the partner search; not sent by the server.
	 */
	private Double distance;

	public Contact() {
	}

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Boxed, so null means no distance has been computed yet; unboxing it unchecked throws
	 * NullPointerException.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}
}
