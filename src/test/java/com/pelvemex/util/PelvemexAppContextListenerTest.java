/*
 * The first test starts and stops the embedded web server. After start the listener's state is
 * RUNNING and the Thrift port accepts connections; after stop the state is STOPPING and connecting
 * is refused. The second test calls contextInitialized directly on a proxy context, with the DB
 * script path set to a temp-folder path that holds no script, and expects a RuntimeException and
 * the FAILED state.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelvemex.WebAppServer;
import com.pelvemex.ipc.server.ThriftServerStarter;
import com.pelvemex.platform.dataTransfer.PelvemexAppServerState;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

public class PelvemexAppContextListenerTest {
	@Test
	public void startsTheServicesThenStopsThem() throws Exception {
		WebAppServer.start();
		assertEquals(PelvemexAppServerState.RUNNING, PelvemexAppContextListener.getServerState());
		new Socket("localhost", ThriftServerStarter.port).close();

		WebAppServer.stop();
		assertEquals(PelvemexAppServerState.STOPPING, PelvemexAppContextListener.getServerState());
		assertThrows(ConnectException.class, () -> new Socket("localhost", ThriftServerStarter.port).close());
	}

	@Test
	public void failsWhenTheDbScriptCannotRun() {
		String key = "pelvemex.dbutil.script.path";
		String oldPath = System.getProperty(key);
		PelvemexAppServerState oldState = PelvemexAppContextListener.serverState_;
		System.setProperty(key, new File(System.getProperty("java.io.tmpdir"), "no-such-dbutil.sh").getPath());
		// Every call on the proxy returns null except getInitParameterNames, which gives an empty
		// enumeration, so the listener sees no init parameters. A method with a primitive result
		// would throw NullPointerException.
		ServletContext sc = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class },
				(proxy, method, args) -> method.getName().equals("getInitParameterNames")
						? Collections.emptyEnumeration() : null);
		try {
			assertThrows(RuntimeException.class,
					() -> new PelvemexAppContextListener().contextInitialized(new ServletContextEvent(sc)));
			assertEquals(PelvemexAppServerState.FAILED, PelvemexAppContextListener.getServerState());
		} finally {
			if (oldPath == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, oldPath);
			}
			// The state is a static field shared by every test, so it is restored along with the
			// property.
			PelvemexAppContextListener.serverState_ = oldState;
		}
	}
}
