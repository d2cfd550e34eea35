/*
 * Starts and stops the Thrift management server as a ManagementService. On start it registers two
 * handlers on a multiplexed processor, opens a server socket on port 9091 and runs a
 * PelvemexTThreadPoolServer on its own thread; on stop it asks that server to stop. Pool and queue
 * sizes come from configuration, falling back to eight threads with direct hand-off.
 */
package com.pelvemex.ipc.server;

import com.pelvemex.ipc.generated.SystemManagement;
import com.pelvemex.ipc.generated.UiPhoneHome;
import com.pelvemex.ipc.thrift.TMultiplexedProcessor;
import com.pelvemex.sm.common.management.ManagementService;
import com.pelvemex.util.Constants;
import com.pelvemex.util.Log;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransportFactory;

public class ThriftServerStarter implements ManagementService {
	public static final String SERVICE_NAME = "ThriftServer";
	PelvemexTThreadPoolServer server;
	Thread thriftThread;
	public static final int port = 9091;

	@Override
	public void onServerStart() {

		TMultiplexedProcessor processor = new TMultiplexedProcessor();
		// Clients reach each handler by naming it in a multiplexed protocol, so these strings must
		// match the names clients use.
		processor.registerProcessor("SystemManagement",
		        new SystemManagement.Processor<SystemManagement.Iface>(new SystemManagementHandler()));
		processor.registerProcessor("UiPhoneHome",
				new UiPhoneHome.Processor<UiPhoneHome.Iface>(new UiPhoneHomeHandler()));
		TServerSocket socket;
		try {
			socket = new TServerSocket(port, Constants.getThriftServerSocketTimeoutInMs());
		} catch (TTransportException e) {
			Log.log(Log.Message.THRIFT_SERVER_FAILED_TO_START, e.getMessage());
			System.err.println("Failed to start Thrift server on " + port + "!");
			e.printStackTrace(System.err);
			// On a bind failure the server is never created, so onServerStop later only logs.
			return;
		}
		PelvemexTThreadPoolServer.Args args = new PelvemexTThreadPoolServer.Args(socket);
		args.processor(processor);
		args.transportFactory(new TTransportFactory());
		args.inputTransportFactory(new TTransportFactory());
		args.outputTransportFactory(new TTransportFactory());
		args.protocolFactory(new TBinaryProtocol.Factory());
		args.inputProtocolFactory(new TBinaryProtocol.Factory());
		args.outputProtocolFactory(new TBinaryProtocol.Factory());
		args.minWorkerThreads(0);
		args.maxWorkerThreads(8);
		// A queue size of 0 selects a direct hand-off with no buffering in
		// PelvemexTThreadPoolServer.
		args.queueSize = 0;

		// A non-positive setting falls back to 8 threads.
		int maxPoolSize = Constants.getAsInt("pelvemex.ipc.thrifserver.maxpoolsize");
		if (maxPoolSize <= 0) {
			maxPoolSize = 8;
		}
		int maxQueueSize = Constants.getAsInt("pelvemex.ipc.thrifserver.maxqueuesize");
		if (maxQueueSize > 0) { // queue size set
			args.queueSize = maxQueueSize;
			// With a bounded queue, the executor adds threads past the core size only once the
			// queue is full, so the core is raised to the maximum. For example, maxqueuesize 50
			// with a pool setting of 0 gives 8 core threads and a 50-slot queue.
			args.minWorkerThreads(maxPoolSize);
		}
		// Without a queue setting the core stays 0, so threads start per connection up to this
		// limit and idle ones retire after 60 seconds.
		args.maxWorkerThreads(maxPoolSize);
		server = new PelvemexTThreadPoolServer(args);
		// The server runs on a separate named thread, so onServerStart returns once that thread is
		// started.
		thriftThread = new Thread(new ThriftServerRunnable(port, server), "Thrift Starter Thread");
		thriftThread.start();
	}

	@Override
	public void onServerStop() {
		Log.log(Log.Message.SERVICE_STOPPING, SERVICE_NAME);
		if (server != null) {
			server.stop();
			Log.log(Log.Message.THRIFT_SERVER_STOPPED);
		}
		Log.log(Log.Message.SERVICE_STOPPED, SERVICE_NAME);
	}

}
