/*
 * Shared base for Log. It turns an ErrorCode and its arguments into one line, code first, and
 * writes that line to the logger named pelvemex.
 */
package com.pelvemex.log;

import com.pelvemex.api.rest.v310.dto.ErrorCode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes coded messages to the log: the code, then the runtime template formatted with the
 * arguments.
 */
public class LogBase {
	protected static final Logger logger = Logger.getLogger("pelvemex");

	/**
	 * Logs an error code at ERROR level.
	 */
	public static void log(ErrorCode code, Object... args) {
		log(Level.ERROR, code, args);
	}

	protected static void log(Level level, ErrorCode code, Object... args) {
		// Checked first so that the message is not formatted at all when the level is off.
		if (logger.isEnabledFor(level)) {
			logger.log(level, format(code, args));
		}
	}

	public static String format(ErrorCode code, Object... args) {
		// MessageFormat fills {0}, {1} and so on by position. For example, SERVICE_STARTED with
		// the argument db gives PMX-1011 Service db started. A single quote in a template acts as
		// an escape and is dropped.
		return code.getCode() + " " + MessageFormat.format(code.getRuntimeMessageTemplate(), args);
	}

	public static String backtrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
