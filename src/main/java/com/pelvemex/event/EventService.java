/*
 * A single shared instance accepts events from any thread through publish, which never blocks. A
 * daemon thread started by onServerStart takes them in order and acts on them. onServerStop
 * interrupts that thread, which ends its loop. The only event acted on is a thread dump request,
 * which writes every thread's full stack to the event log; events of any other type are taken and
 * ignored.
 */
package com.pelvemex.event;

import com.pelvemex.sm.common.diag.ThreadDumper;
import com.pelvemex.sm.common.management.ManagementService;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Carries out published events in a thread of its own. The queue is bounded: an event published
 * while it is full is dropped.
 */
public class EventService implements ManagementService {
	private static final Logger logger = Logger.getLogger("event");
	private static final EventService instance = new EventService();

	/**
	 * volatile so that a queue replaced by setEventQueueSize is seen by every publishing thread
	 * and by the worker.
	 */
	private volatile BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>(1000);
	private Thread thread;

	public static EventService getInstance() {
		return instance;
	}

	/**
	 * Replaces the queue by an empty one of this size; call it before {@link #onServerStart}.
	 */
	public static void setEventQueueSize(int size) {
		// Events still waiting in the old queue are lost. LinkedBlockingQueue rejects a size of
		// zero or less with IllegalArgumentException.
		instance.queue = new LinkedBlockingQueue<Event>(size);
	}

	public void publish(Event event) {
		// offer returns false at once when the queue is at capacity (1000 by default), so a
		// publisher is never held up by a slow worker.
		if (!queue.offer(event)) {
			logger.warn("Event queue full, dropped " + event);
		}
	}

	@Override
	public synchronized void onServerStart() {
		// A second call while the worker exists does nothing, so there is only one worker, and as
		// a daemon it never keeps the JVM alive.
		if (thread == null) {
			thread = new Thread(this::run, "EventService");
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public synchronized void onServerStop() {
		if (thread != null) {
			thread.interrupt();
			// Cleared so that a later onServerStart starts a fresh thread. The old thread may
			// still finish the event it is handling, since the interrupt only ends a wait in take.
			thread = null;
		}
	}

	private void run() {
		try {
			while (true) {
				// take blocks until an event arrives and throws InterruptedException when
				// onServerStop interrupts the thread, which is how the loop ends.
				Event event = queue.take();
				if (event.getType() == EventType.GENERATE_TOMCAT_THREADDUMP) {
					StringBuilder sb = new StringBuilder("Thread dump for " + event + ":\n");
					// Passing true, true asks for locked monitors and synchronizers, which
					// ThreadDumper prints beside the frames.
					for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
						sb.append('\n').append(ThreadDumper.dump(info));
					}
					logger.info(sb);
				}
			}
		} catch (InterruptedException e) {
			logger.info("EventService stopped");
		}
	}
}
