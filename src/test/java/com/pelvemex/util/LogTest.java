/*
 * Capture is an appender that collects the rendered messages of one logger into a list that is
 * safe across threads, so tests can compare what other code logged. This test checks that Log.log
 * writes the message code followed by the formatted arguments. An appender added by on is never
 * removed, so captures pile up on the logger across tests.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;

import com.pelvemex.util.Log.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogTest {

	/**
	 * Collects the messages written to a logger.
	 */
	public static class Capture extends AppenderSkeleton {
		public final List<String> lines = new CopyOnWriteArrayList<String>();

		public static Capture on(String logger) {
			Capture capture = new Capture();
			Logger.getLogger(logger).addAppender(capture);
			return capture;
		}

		@Override
		protected void append(LoggingEvent event) {
			// Only the rendered message is kept, without level or layout, which is why
			// requiresLayout returns false.
			lines.add(event.getRenderedMessage());
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}

	@Test
	public void argumentsReachLogFormatted() {
		Capture log = Capture.on("pelvemex");
		Log.log(Message.SERVICE_START_FAILED, "JobScheduler", "no database");
		assertEquals("[PMX-1012 Service JobScheduler failed to start: no database]", log.lines.toString());
	}
}
