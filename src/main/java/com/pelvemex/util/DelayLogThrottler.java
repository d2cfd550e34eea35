/*
 * Each instance keeps its own table of entries by identifier. register adds or replaces an entry
 * with fresh timing. log updates an entry's times under the instance lock, then writes outside the
 * lock through Log.
 */
package com.pelvemex.util;

import com.pelvemex.util.Log.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a condition only once it has lasted a while: a registered message is written when its
 * first {@link #log} call is at least its delay ago, and then again at most once per its repeat
 * interval.
 */
public class DelayLogThrottler {

	private static class Entry {
		Message message;
		long delayMs;
		long repeatIntervalMs;
		boolean enabled;
		/**
		 * -1 marks not yet. firstMs is set on the first log call and is never reset by log, so the
		 * delay counts from the first report ever, not from each new onset of the condition.
		 */
		long firstMs = -1;
		long lastWrittenMs = -1;
	}

	private final Map<String, Entry> entries = new HashMap<String, Entry>();

	/**
	 * @param repeatIntervalMs least time between two entries; Long.MAX_VALUE writes it once
	 * @param enabled false makes {@link #log} write nothing for this identifier
	 */
	public synchronized void register(String identifier, Message message, long delayMs,
			long repeatIntervalMs, boolean enabled) {
		Entry e = new Entry();
		e.message = message;
		e.delayMs = delayMs;
		e.repeatIntervalMs = repeatIntervalMs;
		e.enabled = enabled;
		// Replacing an entry also resets both times to -1, so the delay starts over.
		entries.put(identifier, e);
	}

	/**
	 * Notes that the condition holds; writes the message with the detail once it has held for the
	 * delay.
	 */
	public void log(String identifier, String detail) {
		Entry e;
		synchronized (this) {
			e = entries.get(identifier);
			long now = System.currentTimeMillis();
			if (e == null || !e.enabled) {
				return;
			}
			if (e.firstMs < 0) {
				e.firstMs = now;
			}
			// With a delay of 5000 and a repeat of 60000, calls at 0, 4000, 5000, 30000 and 65000
			// ms go as follows: the first two are too early, 5000 writes, 30000 falls inside the
			// repeat interval, and 65000 writes again.
			if (now - e.firstMs < e.delayMs
					|| (e.lastWrittenMs >= 0 && now - e.lastWrittenMs < e.repeatIntervalMs)) {
				return;
			}
			e.lastWrittenMs = now;
		}
		// e is used after the lock is released. A register for the same identifier meanwhile puts
		// in a new entry and leaves this one unchanged.
		Log.log(e.message, detail);
	}
}
