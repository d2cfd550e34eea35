/*
 * Registers an interval of 200 for one message id, then logs it three times. b, logged right after
 * a, is dropped, and c, logged after a 250 ms sleep, is written. The registration is static, so it
 * stays in place for later tests.
 */
package com.pelvemex.log;

import static org.junit.Assert.assertEquals;

import com.pelvemex.util.Log.Message;
import com.pelvemex.util.LogTest;

import org.junit.Test;

public class LogThrottlerTest {

	@Test
	public void writesOncePerInterval() throws Exception {
		LogTest.Capture log = LogTest.Capture.on("pelvemex");
		LogThrottler.register(Message.SERVICE_STOPPED.getIdentifier(), new LogInterval(200));
		LogThrottler.log(Message.SERVICE_STOPPED, "a");
		LogThrottler.log(Message.SERVICE_STOPPED, "b");
		Thread.sleep(250);
		LogThrottler.log(Message.SERVICE_STOPPED, "c");
		assertEquals("[PMX-1015 Service a stopped, PMX-1015 Service c stopped]", log.lines.toString());
	}
}
