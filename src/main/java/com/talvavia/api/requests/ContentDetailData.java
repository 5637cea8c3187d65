package com.talvavia.api.requests;

/**
 * Payload naming one content item (news, FAQ, patch, contract, support job) by its id.
 */
public class ContentDetailData {

	/**
	 * Boxed, so a null id is left out of the JSON rather than sent as 0.
	 */
	private Integer id;

	public ContentDetailData(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}
