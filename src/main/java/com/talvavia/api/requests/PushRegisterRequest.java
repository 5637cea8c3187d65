/*
 * Builds the pushRegister request with a PushRegisterData; the no-argument constructor still
 * attaches one, holding a null token.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class PushRegisterRequest extends Request {
	
	public PushRegisterRequest() {
		this(null);
	}

	public PushRegisterRequest(String deviceToken) {
		super(ApiRequests.pushRegister.toString());
		data = new PushRegisterData(deviceToken);
	}
}
