/*
 * Declares the code and the two message forms from which the 1.1.0 error bean is built.
 */
package com.pelvemex.api.rest.v110.dto;

/**
 * An error with a code, a fixed message and a template for its runtime message.
 */
public interface ErrorCode {
	String getCode();

	String getMessage();

	String getRuntimeMessageTemplate();
}
