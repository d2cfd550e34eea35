/*
 * Signals, without a checked declaration, an unsupported request; carries only a message.
 */
package com.pelvemex.api.rest.exception;

/**
 * The request is not supported.
 */
public class NotSupportedException extends RuntimeException {

	public NotSupportedException(String message) {
		super(message);
	}
}
