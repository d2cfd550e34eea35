/*
 * Starts the thread-pool server with the SystemManagement processor on a free port in its own
 * thread, and stop ends it after every test. One test keeps the only worker busy and expects a
 * further connection to be closed unanswered. The other arms a crash point through a system
 * property, follows the failure count in the log text, and expects the thread dump to be written
 * once.
 */
package com.pelvemex.ipc.server;

import static org.junit.Assert.assertEquals;

import com.pelvemex.event.EventService;
import com.pelvemex.ipc.generated.SystemManagement;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.thrift.transport.TServerSocket;
import org.junit.After;
import org.junit.Test;

public class PelvemexTThreadPoolServerTest {
	/**
	 * The armed setting is read while the server runs, so setting or clearing it between
	 * connections turns the failures on and off.
	 */
	private static final String ARMED = "pelvemex.crashpoints.armed";
	private static final String CRASH_POINT = "com.pelvemex.ipc.server.PelvemexTThreadPoolServer.exceptionPoint";

	private int port;
	private PelvemexTThreadPoolServer server;
	private Thread thread;

	/**
	 * The listener is bound before the thread starts, so connections made right after start wait
	 * in the queue until the server accepts them.
	 */
	private void start(int minWorkers, int maxWorkers) throws Exception {
		ServerSocket listener = new ServerSocket(0);
		port = listener.getLocalPort();
		PelvemexTThreadPoolServer.Args args = new PelvemexTThreadPoolServer.Args(new TServerSocket(listener))
				.minWorkerThreads(minWorkers).maxWorkerThreads(maxWorkers);
		args.processor(new SystemManagement.Processor<SystemManagement.Iface>(new SystemManagementHandler()));
		server = new PelvemexTThreadPoolServer(args);
		thread = new Thread(new ThriftServerRunnable(port, server));
		thread.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		thread.join(10000);
	}

	/**
	 * Calls a method the service lacks; the reply comes once a worker has taken the connection.
	 */
	private void callUnknownMethod() throws Exception {
		try (Socket socket = new Socket("localhost", port)) {
			socket.getOutputStream().write(new byte[] { (byte) 0x80, 1, 0, 1, 0, 0, 0, 1, 'x', 0, 0, 0, 1, 0 });
			assertEquals(0x80, socket.getInputStream().read());
		}
	}

	/**
	 * Polls every 100 ms, at most 100 times, which is about ten seconds. On timeout it returns
	 * quietly and leaves the verdict to the assertion that follows.
	 */
	private static void awaitLogged(StringBuffer logged, String text) throws InterruptedException {
		for (int wait = 0; wait < 100 && logged.indexOf(text) < 0; wait++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void closesAConnectionThatNoWorkerTakes() throws Exception {
		start(1, 1);
		// With at most one worker, busy holds it, so rejected is closed without service and read
		// returns -1. The timeout turns a hang into a failure.
		try (Socket busy = new Socket("localhost", port); Socket rejected = new Socket("localhost", port)) {
			rejected.setSoTimeout(10000);
			assertEquals(-1, rejected.getInputStream().read());
		}
	}

	@Test
	public void dumpsThreadsOnceAtTenFailures() throws Exception {
		List<String> dumps = new CopyOnWriteArrayList<String>();
		StringBuffer logged = new StringBuffer();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				String message = event.getRenderedMessage();
				if (message.startsWith("Thread dump for")) {
					dumps.add(message);
				}
				logged.append(message);
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		};
		Logger.getRootLogger().addAppender(appender);
		// The event service thread is a daemon; it is left running for any later test.
		EventService.getInstance().onServerStart();
		String armedBefore = System.getProperty(ARMED);
		System.setProperty(ARMED, CRASH_POINT);
		// There is no upper worker limit, so no connection is refused for want of a worker, and
		// every failure comes from the crash point.
		start(8, Integer.MAX_VALUE);
		try {
			// The n-th connection is checked at failure count n - 1, then fails at the crash point.
			for (int i = 0; i < 10; i++) {
				new Socket("localhost", port).close();
			}
			awaitLogged(logged, "Failure count: 10.");
			// Two connections that succeed, then two more failures: checked at 10, 10, 10 and 11.
			System.clearProperty(ARMED);
			// callUnknownMethod returns only after the reply, so both calls are handled while
			// disarmed, before the property is set again.
			callUnknownMethod();
			callUnknownMethod();
			System.setProperty(ARMED, CRASH_POINT);
			for (int i = 0; i < 2; i++) {
				new Socket("localhost", port).close();
			}
			awaitLogged(logged, "Failure count: 12.");
			// The event service writes the dump in its own thread.
			Thread.sleep(1000);
			// There is exactly one dump, although the later checks saw 10, 10, 10 and 11; none of
			// those wrote another.
			assertEquals(1, dumps.size());
		} finally {
			if (armedBefore == null) {
				System.clearProperty(ARMED);
			} else {
				System.setProperty(ARMED, armedBefore);
			}
			Logger.getRootLogger().removeAppender(appender);
		}
	}
}
