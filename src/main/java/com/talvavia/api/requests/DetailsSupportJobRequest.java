/*
 * Builds the detailsSupportJob request; a non-null id attaches a ContentDetailData for that job,
 * otherwise data is left as Request sets it.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsSupportJobRequest extends Request {
	
	public DetailsSupportJobRequest() {
		this(null);
	}
	
	public DetailsSupportJobRequest(Integer id) {
		super(ApiRequests.detailsSupportJob.toString());
		if (id != null) {
			data = new ContentDetailData(id);
		}
	}
}
