/*
 * Builds the listPatches request; a non-null productId attaches a DetailsProductData to narrow the
 * list, otherwise data is left untouched.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class ListPatchesRequest extends Request {

	public ListPatchesRequest() {
		this(null);
	}
	
	public ListPatchesRequest(Integer productId) {
		super(ApiRequests.listPatches.toString());
		if (productId != null) {
			data = new DetailsProductData(productId);
		}
	}
}
