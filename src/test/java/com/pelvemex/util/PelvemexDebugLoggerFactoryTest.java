/*
 * Takes the thread-pool server's static debug logger and shows that debug5 writes nothing at level
 * DEBUG but does write at level DEBUG5, so DEBUG5 ranks below DEBUG. The appender and the earlier
 * level are restored afterwards because the logger is shared by the whole run.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelvemex.ipc.server.PelvemexTThreadPoolServer;

import java.io.StringWriter;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class PelvemexDebugLoggerFactoryTest {

	@Test
	public void debug5ReachesTheLogOnlyAtItsLevel() {
		PelvemexDebugLogger logger = PelvemexTThreadPoolServer.LOGGER;
		// the factory registered it in log4j's hierarchy, so log4j's configuration applies to it
		assertSame(logger, Logger.getLogger("management"));
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Level saved = logger.getLevel();
		logger.addAppender(appender);
		try {
			logger.setLevel(Level.DEBUG);
			logger.debug5("hidden");
			assertEquals("", log.toString());

			logger.setLevel(PelvemexDebugLogger.DEBUG5);
			logger.debug5("shown");
			// SimpleLayout writes the level, a dash and the message, then the line separator.
			assertEquals(PelvemexDebugLogger.DEBUG5 + " - shown" + Layout.LINE_SEP, log.toString());
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(saved);
		}
	}
}
