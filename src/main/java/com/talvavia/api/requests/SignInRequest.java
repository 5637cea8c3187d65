/*
 * Builds the sign-in request under the local name "signIn" rather than an ApiRequests entry,
 * attaching the credentials as SignInData.
 */
package com.talvavia.api.requests;

import com.talvavia.api.Request;

public class SignInRequest extends Request {

	public static final String REQUEST_SIGNIN = "signIn"; 
	
	public SignInRequest(String username, String password) {
		super(REQUEST_SIGNIN);
		data = new SignInData(username, password);
	}
}
