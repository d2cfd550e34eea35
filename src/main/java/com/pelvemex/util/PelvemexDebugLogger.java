/*
 * Adds a custom log4j level, DEBUG5, and a Logger subclass whose debug5 method logs at that level.
 * getLogger asks log4j for the named logger through one shared factory and casts the result, so
 * all callers of one name share one instance.
 */
package com.pelvemex.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A log4j logger with a level finer than DEBUG, {@link #DEBUG5}.
 */
public class PelvemexDebugLogger extends Logger {

	/**
	 * A subclass is needed because log4j's Level constructor is protected.
	 */
	private static class Debug5Level extends Level {
		Debug5Level() {
			// Between TRACE (5000) and DEBUG (10000); syslog 7 is debug.
			super(7500, "DEBUG5", 7);
		}
	}

	/**
	 * Level checks compare the integer 7500, so a logger set to DEBUG5 logs DEBUG5 and coarser
	 * events but drops TRACE.
	 */
	public static final Level DEBUG5 = new Debug5Level();

	private static final PelvemexDebugLoggerFactory factory = new PelvemexDebugLoggerFactory();

	PelvemexDebugLogger(String name) {
		super(name);
	}

	/**
	 * The name must not be in use by a plain log4j logger.
	 */
	public static PelvemexDebugLogger getLogger(String name) {
		// Log4j calls the factory only when no logger of that name exists yet, so the cast holds
		// only when this method made the logger first.
		return (PelvemexDebugLogger) Logger.getLogger(name, factory);
	}

	public void debug5(Object message) {
		log(DEBUG5, message);
	}
}
