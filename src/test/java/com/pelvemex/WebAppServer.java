package com.pelvemex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Runs the web application, with its real web.xml, in an embedded Tomcat on a free port, once for
 * all the tests of a run. The configuration database must be running.
 */
public final class WebAppServer {
	private static Tomcat tomcat;
	private static Context context;

	public static synchronized int start() throws Exception {
		if (tomcat == null) {
			Tomcat t = new Tomcat();
			t.setBaseDir(Files.createTempDirectory("tomcat").toString());
			t.setPort(0);
			t.getConnector();
			Context ctx = t.addWebapp("", new File("src/main/webapp").getAbsolutePath());
			((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
			t.start();
			tomcat = t;
			context = ctx;
		}
		return tomcat.getConnector().getLocalPort();
	}

	/**
	 * @return the web application's context, started; a test makes sessions through its manager
	 */
	public static synchronized Context context() throws Exception {
		start();
		return context;
	}

	public static synchronized void stop() throws Exception {
		if (tomcat != null) {
			tomcat.stop();
			tomcat.destroy();
			tomcat = null;
		}
	}

	/**
	 * A reply: its status, its headers and its body.
	 */
	public static class Reply {
		public int status;
		public HttpURLConnection connection;
		public String body;
	}

	/**
	 * Sends a request to the running web application and reads the reply.
	 */
	public static Reply request(String method, String path, Map<String, String> headers, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + start() + path).openConnection();
		c.setRequestMethod(method);
		if (headers != null) {
			headers.forEach(c::addRequestProperty);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = new Reply();
		reply.status = c.getResponseCode();
		reply.connection = c;
		InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
		reply.body = in == null ? "" : readAll(in);
		return reply;
	}

	private static String readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
