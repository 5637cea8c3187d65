/*
 * Builds the detailsNews request; a non-null id attaches a ContentDetailData, otherwise data is
 * left as Request sets it.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsNewsRequest extends Request {

	public DetailsNewsRequest() {
		this(null);
	}
	
	public DetailsNewsRequest(Integer id) {
		super(ApiRequests.detailsNews.toString());
		if (id != null) {
			data = new ContentDetailData(id);
		}
	}
}
