/*
 * Produces text laid out like a jstack entry from a ThreadInfo. It writes a header with the lock
 * waited on and its owner, then each stack frame followed by the monitors locked at that depth,
 * then the locked synchronizers.
 */
package com.pelvemex.sm.common.diag;

import java.lang.management.LockInfo;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

/**
 * Writes a thread's state, locks and whole stack (ThreadInfo.toString stops at 8 frames).
 */
public class ThreadDumper {

	public static String dump(ThreadInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append('"').append(info.getThreadName()).append("\" Id=").append(info.getThreadId())
				.append(' ').append(info.getThreadState());
		if (info.getLockName() != null) {
			sb.append(" on ").append(info.getLockName());
		}
		if (info.getLockOwnerName() != null) {
			sb.append(" owned by \"").append(info.getLockOwnerName()).append("\" Id=")
					.append(info.getLockOwnerId());
		}
		sb.append('\n');
		StackTraceElement[] stack = info.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			sb.append("\tat ").append(stack[i]).append('\n');
			// Each monitor records the depth of the frame that locked it, so a monitor with depth
			// 2 is printed after the third frame. Monitors exist only when the ThreadInfo was
			// taken with lockedMonitors true, as EventService and DeadLockDetector do.
			for (MonitorInfo monitor : info.getLockedMonitors()) {
				if (monitor.getLockedStackDepth() == i) {
					sb.append("\t-  locked ").append(monitor).append('\n');
				}
			}
		}
		LockInfo[] synchronizers = info.getLockedSynchronizers();
		// Likewise empty unless synchronizers were requested, in which case the section is left
		// out.
		if (synchronizers.length > 0) {
			sb.append("\n\tLocked synchronizers:\n");
			for (LockInfo synchronizer : synchronizers) {
				sb.append("\t- ").append(synchronizer).append('\n');
			}
		}
		return sb.toString();
	}
}
