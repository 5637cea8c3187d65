/*
 * Builds the listContacts request; this class sets no data of its own.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class ListContactsRequest extends Request {

	public ListContactsRequest() {
		super(ApiRequests.listContacts.toString());
	}
}
