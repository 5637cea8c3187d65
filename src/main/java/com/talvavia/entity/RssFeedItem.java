/*
 * ContentDetail without an identifier: getId always returns null.
 */
package com.talvavia.entity;

public class RssFeedItem extends ContentDetail {

	@Override
	public Integer getId() {
		return null;
	}

}
