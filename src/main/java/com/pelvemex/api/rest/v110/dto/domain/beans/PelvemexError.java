/*
 * Builds and carries the 1.1.0 error bean. getError takes the code, message and template from an
 * ErrorCode and hands them to createError, which picks the template over the message and formats
 * it with the args. A cause is kept only in memory; its text is copied into causeDetails so that
 * it reaches the client.
 */
package com.pelvemex.api.rest.v110.dto.domain.beans;

import com.pelvemex.api.rest.v110.dto.ErrorCode;

import java.text.MessageFormat;

/**
 * The error bean of the 1.1.0 REST API, sent to the client as JSON.
 */
public class PelvemexError {
	private String code;
	private String message;
	private String causeDetails;
	private String targetId;
	/**
	 * Kept out of the JSON; its text goes into causeDetails.
	 */
	private transient Throwable cause;

	public PelvemexError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static PelvemexError getError(ErrorCode er, Object... args) {
		return createError(er.getCode(), er.getMessage(), er.getRuntimeMessageTemplate(), args);
	}

	/**
	 * The message is the runtime message when there is one, else the given message; either is
	 * formatted with the args when there are any, and used as it is otherwise.
	 */
	public static PelvemexError createError(String code, String message, String runtimeMessage, Object... args) {
		// Example: template Invalid value {1} of the parameter {0} with args since and x gives
		// Invalid value x of the parameter since.
		String text = runtimeMessage != null ? runtimeMessage : message;
		// With no args the text is not passed through MessageFormat, so any placeholders such as
		// {0} stay in the message.
		if (args != null && args.length > 0) {
			text = MessageFormat.format(text, args);
		}
		return new PelvemexError(code, text);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getCauseDetails() {
		return causeDetails;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
		// The details are the cause's toString, its class name followed by its message; a null
		// cause clears them.
		this.causeDetails = cause == null ? null : cause.toString();
	}
}
