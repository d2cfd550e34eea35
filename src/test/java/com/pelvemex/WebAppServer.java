/*
 * Starts one embedded Tomcat per JVM on first use, serves src/main/webapp at the root context, and
 * sends HTTP requests to it. start builds the server once under the class lock, and every later
 * call returns the bound port. context and request both call start, so a test may use either
 * first. stop tears the server down, so a later start builds a new one.
 */
package com.pelvemex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.spnego.SpnegoHttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Runs the web application, with its real web.xml, in an embedded Tomcat on a free port, once for
 * all the tests of a run. The configuration database must be running. In front of the project's
 * filters, where the SPNEGO library's filter stands in a deployment, a request whose header
 * {@code Spnego-User} names a user goes on as that user's SPNEGO request. Behind them, a servlet on
 * {@code /api/v310/session/auth} and {@code /api/v310/datastore/*} answers with the remote user in
 * the header {@code Remote-User} and the body it got.
 */
public final class WebAppServer {
	private static Tomcat tomcat;
	private static Context context;

	public static synchronized int start() throws Exception {
		if (tomcat == null) {
			Tomcat t = new Tomcat();
			t.setBaseDir(Files.createTempDirectory("tomcat").toString());
			// Port 0 lets the operating system choose the port; getLocalPort reads it after start.
			t.setPort(0);
			// getConnector creates the default HTTP connector; without it the server would start
			// with nothing listening.
			t.getConnector();
			Context ctx = t.addWebapp("", new File("src/main/webapp").getAbsolutePath());
			((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
			ctx.addServletContainerInitializer((classes, servletContext) -> {
				servletContext.addFilter("spnego", (Filter) (req, resp, chain) -> {
					String user = ((HttpServletRequest) req).getHeader("Spnego-User");
					// A request without the header goes on unchanged, so no remote user is set.
					chain.doFilter(user == null ? req : new SpnegoHttpServletRequest((HttpServletRequest) req, user), resp);
				}).addMappingForUrlPatterns(null, false, "/api/*");
				servletContext.addServlet("echo", new HttpServlet() {
					@Override
					protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
						resp.setHeader("Remote-User", req.getRemoteUser());
						// Copies the request body straight back, so a test sees exactly what the
						// filters passed on.
						req.getInputStream().transferTo(resp.getOutputStream());
					}
				}).addMapping("/api/v310/session/auth", "/api/v310/datastore/*");
			}, null);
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
			// With tomcat null, the next start builds a fresh server on a new port.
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
		// start runs here too, so the first request also boots the server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + start() + path).openConnection();
		c.setRequestMethod(method);
		if (headers != null) {
			headers.forEach(c::addRequestProperty);
		}
		if (body != null) {
			c.setDoOutput(true);
			// HttpURLConnection sends the request only when the response is first asked for, so
			// the body must be written before getResponseCode.
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = new Reply();
		reply.status = c.getResponseCode();
		reply.connection = c;
		// getInputStream throws for a status of 400 or more, so error bodies come from
		// getErrorStream, which is null when there is no body.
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
