package com.talvavia.api.requests;

/**
 * Payload naming one product by its id.
 */
public class DetailsProductData {

	/**
	 * Taken from Product.getProductId, so it is null when the product has none.
	 */
	private Integer productId;

	public DetailsProductData(Integer productId) {
		this.productId = productId;
	}

	public Integer getProductId() {
		return productId;
	}
}
