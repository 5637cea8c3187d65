/*
 * Builds the startSupportJob request; a non-null NewSupportJob becomes the data object itself,
 * unwrapped, so NewSupportJob must fit the type of data.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;
import com.talvavia.entity.NewSupportJob;

public class StartSupportJobRequest extends Request {

	public StartSupportJobRequest() {
		this(null);
	}
	
	public StartSupportJobRequest(NewSupportJob newSupportJob) {
		super(ApiRequests.startSupportJob.toString());
		if (newSupportJob != null) {
			data = newSupportJob;
		}
	}
}
