/*
 * Signals a checked failure of a REST API request, with a message and a cause.
 */
package com.pelvemex.api.rest.v310.dto;

/**
 * A failure of a REST API request.
 */
public class PelvemexException extends Exception {

	public PelvemexException(String message, Throwable cause) {
		super(message, cause);
	}
}
