/*
 * Builds the requestLicence request, always attaching a RequestLicenceData with the given contract
 * id and version.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class RequestLicenceRequest extends Request {

	public RequestLicenceRequest(Integer contractId, String version) {
		super(ApiRequests.requestLicence.toString());
		data = new RequestLicenceData(contractId, version);
	}
}
