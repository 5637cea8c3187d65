package com.talvavia.entity;

import java.io.Serializable;

/**
 * An endpoint licence of a contract, shown by its type.
 */
public class EndPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * EndPoint defines no equals, so equal types are kept as separate entries.
	 */
	private String type;

	public EndPoint() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
