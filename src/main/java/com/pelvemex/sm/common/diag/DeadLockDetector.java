/*
 * Runnable that, however it is started, ends up looping in a daemon thread. Every intervalMs it
 * asks the JVM's thread bean for deadlocked threads and logs a full ThreadDumper dump of each.
 * Interrupting that daemon thread during its sleep ends the loop.
 */
package com.pelvemex.sm.common.diag;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.log4j.Logger;

/**
 * Checks for deadlocked threads every interval and logs each one it finds.
 */
public class DeadLockDetector implements Runnable {
	private final Logger logger;
	private final long intervalMs;

	public DeadLockDetector(Logger logger, long intervalMs) {
		this.logger = logger;
		this.intervalMs = intervalMs;
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isDaemon()) {
			// Started from a plain thread: carry on in a daemon thread so that this endless loop
			// does not hold the JVM's shutdown.
			Thread daemon = new Thread(this, "DeadLockDetector");
			daemon.setDaemon(true);
			daemon.start();
			// The calling thread returns at once, while the daemon it started carries on with the
			// checks.
			return;
		}
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		while (true) {
			try {
				Thread.sleep(intervalMs);
			} catch (InterruptedException e) {
				return;
			}
			// findDeadlockedThreads returns null, not an empty array, when there is no deadlock,
			// and it covers both monitors and ownable synchronizers.
			long[] ids = bean.findDeadlockedThreads();
			if (ids != null) {
				for (ThreadInfo info : bean.getThreadInfo(ids, true, true)) {
					// getThreadInfo gives null for a thread that has ended since the ids were
					// taken.
					if (info != null) {
						logger.error("Deadlocked thread: " + ThreadDumper.dump(info));
					}
				}
			}
		}
	}
}
