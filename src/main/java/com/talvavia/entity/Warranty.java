/*
 * Subclass of Supplies that adds nothing but a serialVersionUID.
 */
package com.talvavia.entity;

public class Warranty extends Supplies {

	private static final long serialVersionUID = 1L;
}
