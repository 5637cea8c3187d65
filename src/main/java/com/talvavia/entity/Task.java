/*
 * Serializable bean for one step of a support job. An answer is addressed by this taskId together
 * with the job's id, and messages holds the exchange so far. It keeps Object.equals, so two tasks
 * compare by identity only.
 */
package com.talvavia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One task of a support job with its messages.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer taskId;
	private String workStatus;
	private List<TaskMessage> messages = new ArrayList<TaskMessage>();

	public Task() {
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public List<TaskMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TaskMessage> messages) {
		this.messages = messages;
	}
}
