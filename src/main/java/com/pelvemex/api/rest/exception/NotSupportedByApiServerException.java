/*
 * Signals, without a checked declaration, a request this API server cannot serve; carries only a
 * message.
 */
package com.pelvemex.api.rest.exception;

/**
 * The request is not supported by this API server.
 */
public class NotSupportedByApiServerException extends RuntimeException {

	public NotSupportedByApiServerException(String message) {
		super(message);
	}
}
