/*
 * Holds a fixed gap in milliseconds. The constructor is package-private, so outside
 * com.pelvemex.log only ONE_MIN (60000 ms) is available.
 */
package com.pelvemex.log;

/**
 * The least time between two entries of a throttled message.
 */
public class LogInterval {
	public static final LogInterval ONE_MIN = new LogInterval(60000);

	final long ms;

	LogInterval(long ms) {
		this.ms = ms;
	}
}
