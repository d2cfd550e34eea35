/*
 * Groups the paging types of the 1.1.0 lists; here, the error raised for a malformed paging
 * parameter.
 */
package com.pelvemex.api.rest.v110.dto;

import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;

/**
 * Paging of 1.1.0 REST API lists.
 */
public class Page {

	/**
	 * A paging parameter of the request is malformed; the error bean says which.
	 */
	public static class PaginationException extends Exception {
		public final PelvemexError pelvemexError;

		public PaginationException(PelvemexError pelvemexError) {
			// The exception message is the bean's message, so a log shows the same text the client
			// receives.
			super(pelvemexError.getMessage());
			this.pelvemexError = pelvemexError;
		}
	}
}
