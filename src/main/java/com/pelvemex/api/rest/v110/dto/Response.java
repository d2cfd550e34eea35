/*
 * Carries the body of a 1.1.0 reply: the numeric HTTP status and an optional error bean, taken
 * either from a status constant or from a WebApplicationException's response.
 */
package com.pelvemex.api.rest.v110.dto;

import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;

import javax.ws.rs.WebApplicationException;

/**
 * The body of a 1.1.0 REST API response: its HTTP status and, on failure, the error bean.
 */
public class Response {
	private int status;
	private PelvemexError error;

	public Response(javax.ws.rs.core.Response.Status status) {
		// Only the numeric code is kept, for example 401 for UNAUTHORIZED.
		this.status = status.getStatusCode();
	}

	/**
	 * Takes the exception's status, and its entity when that is an error bean.
	 */
	public Response(WebApplicationException wae) {
		javax.ws.rs.core.Response response = wae.getResponse();
		this.status = response.getStatus();
		// Example: a 404 response with a String entity yields status 404 and no error; a null
		// entity also leaves the error null.
		if (response.getEntity() instanceof PelvemexError) {
			this.error = (PelvemexError) response.getEntity();
		}
	}

	public int getStatus() {
		return status;
	}

	public PelvemexError getError() {
		return error;
	}

	public void setError(PelvemexError error) {
		this.error = error;
	}
}
