/*
 * Builds the imprint request; this class sets no data.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class ImprintRequest extends Request {

	public ImprintRequest() {
		super(ApiRequests.imprint.toString());
	}
}
