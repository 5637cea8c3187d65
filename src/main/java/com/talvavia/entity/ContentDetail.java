package com.talvavia.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Common base of every item that can be shown in a content list and its detail view.
 */
public abstract class ContentDetail implements Serializable {

	/**
	 * Defines no equals or hashCode. Subclasses without their own, such as Doc and Training,
	 * compare by instance.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String content;
	private String link;
	private Date date;
	/**
	 * Primitive, so it is false whenever the server leaves the key out.
	 */
	private boolean showNameInContent;

	public ContentDetail() {
	}

	/**
	 * The id of the item within its own kind, or null if it has none.
	 */
	public abstract Integer getId();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isShowNameInContent() {
		return showNameInContent;
	}

	public void setShowNameInContent(boolean showNameInContent) {
		this.showNameInContent = showNameInContent;
	}
}
