/*
 * Builds the detailsPatch request; a non-null id attaches a ContentDetailData, otherwise data is
 * left as Request sets it.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsPatchRequest extends Request {

	public DetailsPatchRequest() {
		this(null);
	}
	
	public DetailsPatchRequest(Integer id) {
		super(ApiRequests.detailsPatch.toString());
		if (id != null) {
			data = new ContentDetailData(id);
		}
	}
}
