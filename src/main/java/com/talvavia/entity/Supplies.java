package com.talvavia.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Common base of the items a contract supplies, each with a type, serial number and end date.
 */
public class Supplies implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * A Date despite its name: the day the supply ends, not a duration.
	 */
	private Date remainingPeriod;
	private String serialNumber;

	public Supplies() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getRemainingPeriod() {
		return remainingPeriod;
	}

	public void setRemainingPeriod(Date remainingPeriod) {
		this.remainingPeriod = remainingPeriod;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
