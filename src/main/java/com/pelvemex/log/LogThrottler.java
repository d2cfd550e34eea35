/*
 * Keeps, per message identifier, a registered interval and the time the message was last written,
 * in static maps shared by all callers. register sets or replaces an interval, and log consults
 * both maps under the class lock before handing the message to Log.
 */
package com.pelvemex.log;

import com.pelvemex.util.Log;
import com.pelvemex.util.Log.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a registered message at most once per its interval; a message that is not registered is
 * always written.
 */
public class LogThrottler {
	private static final Map<String, LogInterval> intervals = new HashMap<String, LogInterval>();
	private static final Map<String, Long> lastWrittenMs = new HashMap<String, Long>();

	public static synchronized void register(String identifier, LogInterval interval) {
		intervals.put(identifier, interval);
		// Clearing the stored time makes the next log call write at once under the new interval.
		lastWrittenMs.remove(identifier);
	}

	public static void log(Message message, String detail) {
		synchronized (LogThrottler.class) {
			LogInterval interval = intervals.get(message.getIdentifier());
			Long last = lastWrittenMs.get(message.getIdentifier());
			long now = System.currentTimeMillis();
			// With ONE_MIN registered, calls at 0 s and 30 s write once and a call at 61 s writes
			// again. The first call always writes, because no time is stored yet, and an
			// unregistered message is never skipped.
			if (interval != null && last != null && now - last < interval.ms) {
				return;
			}
			lastWrittenMs.put(message.getIdentifier(), now);
		}
		// Written outside the lock, so a slow appender does not hold up other threads' checks. The
		// detail becomes the template's {0}.
		Log.log(message, detail);
	}
}
