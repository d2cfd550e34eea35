/*
 * Publishes a thread-dump event to the started event service and polls up to 100 times 50 ms, five
 * seconds in all, for captured event log lines. It then checks that the dump includes the
 * EventService thread and its stack frames.
 */
package com.pelvemex.event;

import static org.junit.Assert.assertTrue;

import com.pelvemex.util.LogTest;

import org.junit.Test;

public class EventServiceTest {

	@Test
	public void threadDumpEventDumpsAllThreadsToLog() throws Exception {
		LogTest.Capture log = LogTest.Capture.on("event");
		EventService.getInstance().onServerStart();
		try {
			EventService.getInstance().publish(new Event(EventType.GENERATE_TOMCAT_THREADDUMP, "test", EventPriority.HIGH));
			for (int i = 0; i < 100 && log.lines.isEmpty(); i++) {
				Thread.sleep(50);
			}
			String dump = String.join("\n", log.lines);
			assertTrue(dump, dump.contains("\"EventService\" Id=") && dump.contains("\tat "));
		} finally {
			EventService.getInstance().onServerStop();
		}
	}
}
