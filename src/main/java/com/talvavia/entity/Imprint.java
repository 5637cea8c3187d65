/*
 * Serializable holder for the imprint. ContentServiceImpl swaps a null content for an empty string
 * before it keeps an Imprint.
 */
package com.talvavia.entity;

import java.io.Serializable;

/**
 * The imprint text as HTML.
 */
public class Imprint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public Imprint() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
