/*
 * Pairs a string value with its Integer position in public, mutable fields.
 */
package com.talvavia;

public class IndexItem
{
	public String itemValue;
	public Integer index;

	/**
	 * Construct the object
	 */
	public IndexItem(String itemValue, Integer index)
	{
		this.itemValue = itemValue;
		this.index = index;
	}
}
