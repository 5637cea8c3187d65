/*
 * Builds the request named by ApiRequests.detailsProductCentral; a non-null id attaches a
 * ContentDetailData, otherwise data stays untouched.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsContractRequest extends Request {
	
	public DetailsContractRequest() {
		this(null);
	}

	public DetailsContractRequest(Integer id) {
		super(ApiRequests.detailsProductCentral.toString());
		if (id != null) {
			data = new ContentDetailData(id);
		}
	}
}
