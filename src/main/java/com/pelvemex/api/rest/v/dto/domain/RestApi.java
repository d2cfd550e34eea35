/*
 * Reports the product name from a JVM system property, falling back to a fixed name when the
 * property is unset.
 */
package com.pelvemex.api.rest.v.dto.domain;

/**
 * The REST API server, as it describes itself.
 */
public class RestApi {

	/**
	 * @return the product name, from the setting pelvemex.product.name
	 */
	public String getProductName() {
		return System.getProperty("pelvemex.product.name", "Pelvemex Management Server");
	}
}
