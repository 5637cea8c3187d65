/*
 * Builds the detailsProduct request and always attaches a DetailsProductData, even when productId
 * is null.
 */
package com.talvavia.api.requests;

import com.talvavia.api.ApiRequests;
import com.talvavia.api.Request;

public class DetailsProductRequest extends Request {

	public DetailsProductRequest(Integer productId) {
		super(ApiRequests.detailsProduct.toString());
		data = new DetailsProductData(productId);
	}
}
