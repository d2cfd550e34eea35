/*
 * Signals, as a checked exception, that the service cannot take a request now; it carries only a
 * message.
 */
package com.pelvemex.api.rest.v310.dto;

/**
 * The service cannot take requests now, for example while the system is upgrading.
 */
public class ServiceNotAvailableException extends Exception {

	public ServiceNotAvailableException(String message) {
		super(message);
	}
}
