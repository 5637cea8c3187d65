package com.talvavia.entity;

/**
 * A subscription of a contract; productType is one of the TYPE_ constants.
 */
public class Subscription extends Supplies {

	private static final long serialVersionUID = 1L;

	/**
	 * productType is compared as exact uppercase strings against these constants.
	 */
	public static final String TYPE_ADVANCED = "ADVANCED";
	public static final String TYPE_PREMIUM = "PREMIUM";
	public static final String TYPE_EXPERT = "EXPERT";
	public static final String TYPE_EXPERTPLUS = "EXPERTPLUS";

	private String productType;

	public Subscription() {
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
