/*
 * Builds the listTechDocs request; a non-null productId attaches a DetailsProductData to narrow
 * the list, otherwise data is left untouched.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class ListTechDocsRequest extends Request {

	public ListTechDocsRequest() {
		this(null);
	}
	
	public ListTechDocsRequest(Integer productId) {
		super(ApiRequests.listTechDocs.toString());
		if (productId != null) {
			data = new DetailsProductData(productId);
		}
	}
}
