/*
 * Serializable bean for one entry of a task's message list. It has only getters and setters and no
 * equals, so two messages with identical fields are still different objects to equals.
 */
package com.talvavia.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One message of a task: who wrote it, when, and the text.
 */
public class TaskMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	private Date dateTime;
	private String message;

	public TaskMessage() {
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
