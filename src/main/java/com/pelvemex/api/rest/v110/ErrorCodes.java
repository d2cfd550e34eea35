/*
 * Lists the 1.1.0 errors as enum constants, each with a fixed code and a message that serves both
 * as the plain message and as the runtime template given to the error bean's factory.
 */
package com.pelvemex.api.rest.v110;

import com.pelvemex.api.rest.v110.dto.ErrorCode;
import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;

/**
 * The errors of the 1.1.0 REST API. Each message is a MessageFormat template.
 */
public enum ErrorCodes implements ErrorCode {
	VALID_REQ_BUT_NOT_IMPLEMENTED("PMX-3001", "The request is valid but not implemented yet"),
	INVALID_REST_API_CREDENTIALS("PMX-3002", "The session holds no valid user name and role");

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
		// The same text as getMessage, so PelvemexError.getError formats the message itself;
		// neither template has placeholders, so formatting leaves it unchanged.
		return message;
	}

	/**
	 * @return a new bean for an error of unknown kind
	 */
	public static PelvemexError getUnknownError() {
		// The code PMX-3000 is none of the constants', and every call returns a new bean.
		return new PelvemexError("PMX-3000", "Unknown error");
	}
}
