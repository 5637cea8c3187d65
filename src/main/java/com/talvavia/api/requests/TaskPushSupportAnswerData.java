package com.talvavia.api.requests;

/**
 * Payload answering a task of a support job with a message.
 */
public class TaskPushSupportAnswerData {

	/**
	 * On success the cache time of this job's details is dropped, so its next fetch goes to the
	 * server.
	 */
	private Integer jobId;
	private String message;
	private Integer taskId;

	public TaskPushSupportAnswerData(Integer jobId, String message, Integer taskId) {
		this.jobId = jobId;
		this.message = message;
		this.taskId = taskId;
	}

	public Integer getJobId() {
		return jobId;
	}

	public String getMessage() {
		return message;
	}

	public Integer getTaskId() {
		return taskId;
	}
}
