/*
 * Captures the HTTP method and the addressed resource of a request once, at construction, so that
 * a check such as RestApiAuthorization.isAllowed can read them later without the request.
 */
package com.pelvemex.api.rest.vcommon.dto.rbac;

import javax.servlet.http.HttpServletRequest;

/**
 * An access asked by a REST API request: its method and the resource it addresses.
 */
public class RestApiAccess {
	private final String method;
	private String resourceClassName;

	/**
	 * The resource is the path segment after the API version, "vm" for /api/v310/vm/1.
	 */
	public RestApiAccess(HttpServletRequest request) {
		method = request.getMethod();
		String[] segments = request.getRequestURI().split("/");
		// The loop stops at the first segment that looks like a version, so /api/v310/v2/x gives
		// v2, not x. A version in the last segment leaves the resource null, because the loop
		// bound never reaches it and there is no i + 1 to read.
		for (int i = 0; i < segments.length - 1 && resourceClassName == null; i++) {
			if (segments[i].matches("v\\d+")) {
				resourceClassName = segments[i + 1];
			}
		}
	}

	public String getMethod() {
		return method;
	}

	/**
	 * @return the resource addressed, or null when the URI names no API version
	 */
	public String getResourceClassName() {
		return resourceClassName;
	}
}
