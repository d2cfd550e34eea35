/*
 * Carries the body of a 3.1.0 reply: the numeric HTTP status and, once set, an error bean.
 */
package com.pelvemex.api.rest.v310.dto;

import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;

/**
 * The body of a 3.1.0 REST API response: its HTTP status and, on failure, the error bean.
 */
public class Response {
	private int status;
	private PelvemexError error;

	public Response(javax.ws.rs.core.Response.Status status) {
		// Only the numeric code is kept, for example 400 for BAD_REQUEST.
		this.status = status.getStatusCode();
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
