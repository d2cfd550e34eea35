/*
 * Wraps a TServer so that it can run on a thread of its own, logging when serving begins and when
 * it returns. The port is used only in those log messages, since the server already has its
 * transport.
 */
package com.pelvemex.ipc.server;

import org.apache.log4j.Logger;
import org.apache.thrift.server.TServer;

/**
 * Runs a Thrift server on its own thread; serve() returns once the server is stopped.
 */
public class ThriftServerRunnable implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(ThriftServerRunnable.class);
	private final int port;
	private final TServer server;

	public ThriftServerRunnable(int port, TServer server) {
		this.port = port;
		this.server = server;
	}

	@Override
	public void run() {
		LOGGER.info("Thrift server starting on port " + port);
		// Blocks this thread until another thread stops the server.
		server.serve();
		LOGGER.info("Thrift server on port " + port + " has ended");
	}
}
