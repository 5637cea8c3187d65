package com.talvavia.entity;

/**
 * One technical document of a product, opened by its url; getId returns docId.
 */
public class Doc extends ContentDetail {

	private static final long serialVersionUID = 1L;

	/**
	 * Doc has no equals, so indexOf and contains find a doc only as the same instance.
	 */
	private Integer docId;
	private String url;

	public Doc() {
	}

	public Integer getDocId() {
		return docId;
	}

	public void setDocId(Integer docId) {
		this.docId = docId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Integer getId() {
		return docId;
	}
}
