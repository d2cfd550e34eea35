/*
 * Decides from the request URI alone whether a REST API request needs no session.
 */
package com.pelvemex.api.rest;

import javax.servlet.http.HttpServletRequest;

/**
 * The REST API requests that need no session.
 */
public class PublicApi {

	/**
	 * @return true for the /session/login and /session/auth requests
	 */
	public static boolean isPublicRequest(HttpServletRequest request) {
		String uri = request.getRequestURI();
		// login may sit anywhere in the URI, so /api/v310/session/login/x is public, while auth
		// must end it, so /api/v310/session/auth/x is not.
		return uri.contains("/session/login") || uri.endsWith("/session/auth");
	}
}
