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
import org.junit.Test;

public class PelvemexTThreadPoolServerTest {
	private static final String ARMED = "pelvemex.crashpoints.armed";

	@Test
	public void dumpsThreadsAtTenFailuresOnly() throws Exception {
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
		System.setProperty(ARMED, "com.pelvemex.ipc.server.PelvemexTThreadPoolServer.exceptionPoint");

		ServerSocket listener = new ServerSocket(0);
		PelvemexTThreadPoolServer.Args args = new PelvemexTThreadPoolServer.Args(new TServerSocket(listener));
		args.processor(new SystemManagement.Processor<SystemManagement.Iface>(new SystemManagementHandler()));
		PelvemexTThreadPoolServer server = new PelvemexTThreadPoolServer(args);
		Thread thread = new Thread(new ThriftServerRunnable(listener.getLocalPort(), server));
		thread.start();
		try {
			// The n-th connection is checked at failure count n - 1, then fails at the crash point.
			for (int i = 0; i < 12; i++) {
				new Socket("localhost", listener.getLocalPort()).close();
			}
			for (int wait = 0; wait < 100 && logged.indexOf("Failure count: 12.") < 0; wait++) {
				Thread.sleep(100);
			}
			// The event service writes the dump in its own thread.
			Thread.sleep(1000);
			assertEquals(1, dumps.size());
		} finally {
			if (armedBefore == null) {
				System.clearProperty(ARMED);
			} else {
				System.setProperty(ARMED, armedBefore);
			}
			Logger.getRootLogger().removeAppender(appender);
			server.stop();
			thread.join(10000);
		}
	}
}
