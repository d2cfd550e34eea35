/*
 * Handles exceptions that escape a thread's run: each becomes one error on the webservice logger,
 * naming the thread, with the text Log.backtrace builds from the exception.
 */
package com.pelvemex.util;

import org.apache.log4j.Logger;

/**
 * Logs an exception that no code caught, with its thread and backtrace.
 */
public class RunawayErrorHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = Logger.getLogger("webservice");

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		logger.error("Uncaught exception in thread " + t.getName() + ": " + Log.backtrace(e));
	}
}
