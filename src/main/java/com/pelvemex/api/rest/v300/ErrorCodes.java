/*
 * Lists the 3.0.0 errors as enum constants, each with a fixed code and a MessageFormat template
 * used both as message and as runtime template.
 */
package com.pelvemex.api.rest.v300;

import com.pelvemex.api.rest.v110.dto.ErrorCode;

/**
 * The errors of the 3.0.0 REST API. Each message is a MessageFormat template.
 */
public enum ErrorCodes implements ErrorCode {
	/**
	 * The placeholder {0} takes the parameter name and {1} its value, in the order in which
	 * PageFilterSpec passes them.
	 */
	INVALID_PAGE_PARAMETER("PMX-3301", "Invalid value {1} of the parameter {0}");

	private final String code;
	private final String message;

	ErrorCodes(String code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getRuntimeMessageTemplate() {
		return message;
	}
}
