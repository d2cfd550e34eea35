/*
 * Signals, without a checked declaration, a request this appliance model cannot serve; carries
 * only a message.
 */
package com.pelvemex.api.rest.exception;

/**
 * The request is not supported by this appliance model.
 */
public class NotSupportedByApplianceModelException extends RuntimeException {

	public NotSupportedByApplianceModelException(String message) {
		super(message);
	}
}
