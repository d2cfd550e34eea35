/*
 * Declares the two points where a deployer's hook may check a REST API request: once at the start,
 * and once after authorization, when the authorization is known.
 */
package com.pelvemex.api.rest;

import com.pelvemex.api.rest.v310.dto.ServiceNotAvailableException;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A deployer's hook on REST API requests, named by the system property
 * api.customization.enforcement.impl. A hook refuses a request by throwing.
 */
public interface CustomEnforcementHandler {

	/**
	 * Gets no authorization, since none exists yet at this point, and declares no checked
	 * exception, so a refusal here must be unchecked.
	 */
	void enforceAtStart(HttpServletRequest request, ServletResponse response);

	/**
	 * @throws ServiceNotAvailableException to answer the request as the system upgrading
	 */
	void enforceAfterAuthorization(HttpServletRequest request, ServletResponse response, RestApiAuthorization auth)
			throws ServiceNotAvailableException;
}
