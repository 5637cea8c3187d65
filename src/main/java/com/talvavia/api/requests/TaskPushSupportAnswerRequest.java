/*
 * Builds the taskPushSupportAnswer request, always attaching the job id, answer message and task
 * id as TaskPushSupportAnswerData.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class TaskPushSupportAnswerRequest extends Request {

	public TaskPushSupportAnswerRequest(Integer jobId, String message, Integer taskId) {
		super(ApiRequests.taskPushSupportAnswer.toString());
		data = new TaskPushSupportAnswerData(jobId, message, taskId);
	}
}
