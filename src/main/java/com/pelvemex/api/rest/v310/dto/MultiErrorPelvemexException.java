/*
 * Carries a checked failure made of several errors, with a message, a cause and one error bean for
 * each error.
 */
package com.pelvemex.api.rest.v310.dto;

import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;

import java.util.List;

/**
 * A failure made of several errors, each with its own error bean.
 */
public class MultiErrorPelvemexException extends Exception {
	private final List<PelvemexError> errors;

	public MultiErrorPelvemexException(String message, Throwable cause, List<PelvemexError> errors) {
		super(message, cause);
		// The list is stored as given, so later changes to it by the caller show through
		// getErrors.
		this.errors = errors;
	}

	public List<PelvemexError> getErrors() {
		return errors;
	}
}
