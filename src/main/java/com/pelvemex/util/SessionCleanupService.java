/*
 * Runs a background thread from server start until server stop. Each pass sleeps for the
 * configured interval (60000 ms by default), asks the REST session cache to purge idle sessions,
 * and logs how many it removed. onServerStart must run before onServerStop, which interrupts the
 * thread stored in the field.
 */
package com.pelvemex.util;

import com.pelvemex.api.HttpSessionManagement;
import com.pelvemex.sm.common.management.ManagementService;
import com.pelvemex.util.Log.Message;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Purges from the REST session cache, every pelvemex.session.cleanup.interval.ms, the sessions
 * idle longer than their max inactive interval. Its thread is a daemon, so it never holds the
 * server's shut-down.
 */
public class SessionCleanupService implements ManagementService {
	private static final Logger logger = Logger.getLogger(SessionCleanupService.class);

	private Thread thread;

	/**
	 * @param sc the web application's context; unused, the sessions are those HttpSessionManagement caches
	 */
	public SessionCleanupService(ServletContext sc) {
	}

	@Override
	public void onServerStart() {
		long intervalMs = Constants.getAsLong("pelvemex.session.cleanup.interval.ms", 60000);
		thread = new Thread(() -> {
			// An interrupt usually lands inside sleep and ends the thread through the
			// InterruptedException handler; this check covers an interrupt that arrives while a
			// purge is running.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(intervalMs);
					int purged = HttpSessionManagement.getInstance().getSessionCacheInstance().purgeIdle();
					logger.debug("Purged " + purged + " idle sessions");
				} catch (InterruptedException e) {
					return;
				} catch (Throwable t) {
					Log.handleUnexpected(logger, t);
				}
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
		Log.log(Message.SERVICE_STARTED, getClass().getSimpleName());
	}

	@Override
	public void onServerStop() {
		// thread is set only in onServerStart, so calling this first throws NullPointerException.
		thread.interrupt();
		Log.log(Message.SERVICE_STOPPED, getClass().getSimpleName());
	}
}
