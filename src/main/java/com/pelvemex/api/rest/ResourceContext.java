/*
 * Provides the base of REST resources, into which JAX-RS injects the request headers and URI info.
 * The nested context type builds a per-request session context from the JSESSIONID cookie in those
 * headers. It keeps that context in a ThreadLocal, so each request thread sees only the context
 * set on it. Subclasses fill it through setApiSessionContext.
 */
package com.pelvemex.api.rest;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

/**
 * The request context that JAX-RS injects into every REST resource.
 */
public abstract class ResourceContext {
	/**
	 * Shared by all resources; logs under the category restapi.
	 */
	protected static final Logger restApiLogger = Logger.getLogger("restapi");

	@Context
	protected HttpHeaders httpHeaders;

	@Context
	protected UriInfo uriInfo;

	/**
	 * Sets up the per-request session context; called while a request is processed.
	 */
	public abstract void setApiSessionContext();

	/**
	 * The session a request belongs to and the resource serving it, held for the request's thread.
	 */
	public static class ApiSessionContext {
		/**
		 * A thread keeps its value until it is set again; setting null stores null for that
		 * thread.
		 */
		private static final ThreadLocal<ApiSessionContext> current = new ThreadLocal<>();

		private final String sessionId;
		/**
		 * Not set at construction; it is filled afterwards through setCtxResource.
		 */
		private ResourceContext ctxResource;

		private ApiSessionContext(String sessionId) {
			this.sessionId = sessionId;
		}

		/**
		 * @return the context of the session named by the request's session cookie, or null when
		 *         the request has none
		 */
		public static ApiSessionContext createSessionContext(HttpHeaders headers) {
			// Null headers, or a request without the JSESSIONID cookie, both lead to null here.
			Cookie cookie = headers == null ? null : headers.getCookies().get("JSESSIONID");
			// An empty cookie value is treated like a missing cookie, so no context is made for
			// it.
			if (cookie == null || cookie.getValue() == null || cookie.getValue().isEmpty()) {
				return null;
			}
			return new ApiSessionContext(cookie.getValue());
		}

		public void setCtxResource(ResourceContext ctxResource) {
			this.ctxResource = ctxResource;
		}

		public static void setApiSessionContext(ApiSessionContext context) {
			current.set(context);
		}
	}
}
