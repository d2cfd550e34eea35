/*
 * Signals, as a checked exception, invalid data in a REST API request; it carries only a message.
 */
package com.pelvemex.api.rest.v310.dto;

/**
 * The data of a REST API request is not valid.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
