/*
 * The condition's message stays silent for the logs at about 0 and 100 ms. The log at about 250 ms
 * writes it once, carrying that call's argument, exit 2. The log right after it writes nothing.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;

import com.pelvemex.util.Log.Message;

import org.junit.Test;

public class DelayLogThrottlerTest {

	@Test
	public void silentUntilConditionLastedDelay() throws Exception {
		LogTest.Capture log = LogTest.Capture.on("pelvemex");
		DelayLogThrottler throttler = new DelayLogThrottler();
		throttler.register("db", Message.CONFIGURATION_DB_NOT_RUNNING, 200, Long.MAX_VALUE, true);
		throttler.log("db", "exit 1");
		Thread.sleep(100);
		throttler.log("db", "exit 1");
		assertEquals(0, log.lines.size());
		Thread.sleep(150);
		throttler.log("db", "exit 2");
		throttler.log("db", "exit 3");
		assertEquals("[PMX-1005 Configuration database is not running: exit 2]", log.lines.toString());
	}
}
