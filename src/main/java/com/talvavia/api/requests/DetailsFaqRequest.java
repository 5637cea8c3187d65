/*
 * Builds the detailsFaq request; a non-null id attaches a ContentDetailData, otherwise data is
 * left as Request sets it.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsFaqRequest extends Request {

	public DetailsFaqRequest() {
		this(null);
	}
	
	public DetailsFaqRequest(Integer id) {
		super(ApiRequests.detailsFaq.toString());
		if (id != null) {
			data = new ContentDetailData(id);
		}
	}
}
