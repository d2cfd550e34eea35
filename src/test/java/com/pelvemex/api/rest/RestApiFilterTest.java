/*
 * Tests the REST filter in two ways. One is over HTTP against the shared embedded server, using
 * sessions made in its manager and sent as a JSESSIONID cookie. The other calls
 * RestApiFilter.doFilter directly with proxy request and response objects, for branches HTTP
 * cannot reach. An appender added once to the pelvemex and security.session loggers collects
 * rendered messages into logged, which the tests search. The static customEnforcement hook is
 * reset after each test, so a Hook set in one test does not refuse requests in the next.
 */
package com.pelvemex.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvemex.WebAppServer;
import com.pelvemex.WebAppServer.Reply;
import com.pelvemex.api.rest.exception.NotSupportedException;
import com.pelvemex.api.rest.v310.ErrorCodes;
import com.pelvemex.api.rest.v310.dto.ServiceNotAvailableException;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.rbac.model.Role;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST API filter and the licence filter, through the real web.xml in Tomcat; the branches
 * Tomcat cannot reach are driven by calling the filter directly.
 */
public class RestApiFilterTest {
	/**
	 * Tomcat's worker threads append while the test thread reads, hence the copy-on-write list. It
	 * is never cleared, so checks use contains or anyMatch, not exact contents.
	 */
	static final List<String> logged = new CopyOnWriteArrayList<>();

	/** Refuses where it is told to. */
	static class Hook implements CustomEnforcementHandler {
		/**
		 * When set, enforceAtStart throws it; the test expects 403 with
		 * API_CUSTOM_ENFORCEMENT_FAILED.
		 */
		RuntimeException atStart;
		/**
		 * When true, enforceAfterAuthorization throws ServiceNotAvailableException; the test
		 * expects 503 with SYSTEM_UPGRADING.
		 */
		boolean upgrading;

		public void enforceAtStart(HttpServletRequest req, ServletResponse resp) {
			if (atStart != null) {
				throw atStart;
			}
		}

		public void enforceAfterAuthorization(HttpServletRequest req, ServletResponse resp, RestApiAuthorization auth)
				throws ServiceNotAvailableException {
			if (upgrading) {
				throw new ServiceNotAvailableException("upgrading");
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// The server starts before the appender is attached, so messages logged during startup are
		// not captured.
		WebAppServer.start();
		AppenderSkeleton capture = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// Through log4j additivity, descendant loggers such as pelvemex.x also reach this
		// appender.
		Logger.getLogger("pelvemex").addAppender(capture);
		Logger.getLogger("security.session").addAppender(capture);
	}

	@After
	public void reset() {
		RestApiFilter.customEnforcement = null;
	}

	static HttpSession session(String role, String... forbiddenClients) throws Exception {
		// createSession(null) lets the manager pick the id; the returned HttpSession's id is what
		// send puts in the cookie.
		HttpSession session = WebAppServer.context().getManager().createSession(null).getSession();
		Role r = new Role(role);
		r.setForbiddenAPIClients(Arrays.asList(forbiddenClients));
		session.setAttribute("username", "alice");
		// loginTime is the creation moment, so expiry is measured from when the session was built.
		session.setAttribute("loginTime", System.currentTimeMillis());
		session.setAttribute("pelvemexAuthorization", new RestApiAuthorization(r));
		return session;
	}

	static Reply send(String method, String path, HttpSession session, String... header) throws Exception {
		Map<String, String> headers = new HashMap<>();
		if (session != null) {
			headers.put("Cookie", "JSESSIONID=" + session.getId());
		}
		// Only the first name, value pair is sent; any further arguments are ignored.
		if (header.length > 0) {
			headers.put(header[0], header[1]);
		}
		return WebAppServer.request(method, path, headers, null);
	}

	static JsonObject json(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	static void assertError(Reply reply, int status, ErrorCodes code) {
		assertEquals(status, reply.status);
		// Error replies carry their code at error.code in the JSON body.
		assertEquals(code.getCode(), json(reply.body).getAsJsonObject("error").get("code").getAsString());
	}

	/** A proxy answering from the map; it records setStatus, and other calls answer null. */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			// setStatus records its argument under status for filter to return. Other void calls
			// and unmapped getters find no entry and answer null.
			if (m.getName().equals("setStatus")) {
				answers.put("status", a[0]);
			}
			return answers.get(m.getName());
		});
	}

	static HttpServletRequest request(String uri, HttpSession session) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getMethod", "GET");
		answers.put("getRequestURI", uri);
		// The servlet API returns getRequestURL as a StringBuffer, so the answer has that type.
		answers.put("getRequestURL", new StringBuffer("http://localhost" + uri));
		answers.put("getSession", session);
		// The stream is already at its end, so the filter reads an empty body without blocking.
		answers.put("getInputStream", new ServletInputStream() {
			public int read() {
				return -1;
			}

			public boolean isFinished() {
				return true;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener listener) {
			}
		});
		return fake(HttpServletRequest.class, answers);
	}

	/** Calls the filter directly; gives the response's status and body. */
	static Map<String, Object> filter(ServletRequest request, FilterChain chain) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, Object> answers = new HashMap<>();
		// Only write(int) is overridden; OutputStream's other write methods fall back to it, so
		// every byte ends up in out.
		answers.put("getOutputStream", new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		});
		new RestApiFilter().doFilter(request, fake(HttpServletResponse.class, answers), chain);
		// The body is read once doFilter returns; status is also in this map if setStatus was
		// called.
		answers.put("body", out.toString(StandardCharsets.UTF_8));
		return answers;
	}

	@Test
	public void refusesARequestWithoutSessionInTheFormOfItsVersion() throws Exception {
		// The same missing session gives three reply forms: v310 is a JSON error with 401, v1 is
		// an HTML page with 401 containing the code, and the flex path is 200 with the status 401
		// inside the JSON.
		assertError(send("GET", "/api/v310/vm", null), 401, ErrorCodes.INVALID_SESSION_ERROR);

		Reply page = send("GET", "/api/v1/vm", null);
		assertEquals(401, page.status);
		assertTrue(page.body, page.body.contains("<html") && page.body.contains(ErrorCodes.INVALID_SESSION_ERROR.getCode()));

		Reply flex = send("GET", "/api/flex/v310/vm", null);
		assertEquals(200, flex.status);
		assertEquals(401, json(flex.body).get("status").getAsInt());
	}

	@Test
	public void loginPassesToTheChainAndLogsEveryClientType() throws Exception {
		// The filter is expected to read the header name from this property at request time, so it
		// is set only around the request.
		System.setProperty("api.client.type.header.name", "Client-Type");
		// A raw socket lets the same header go twice; the expected log line joins both values as
		// ui,cli.
		try (Socket socket = new Socket("localhost", WebAppServer.start())) {
			socket.getOutputStream().write(("GET /api/v310/session/login HTTP/1.1\r\nHost: localhost\r\n"
					+ "Client-Type: ui\r\nClient-Type: cli\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Login passes the filter to the chain, but nothing in the test app serves it, hence
			// 404.
			assertTrue(reply, reply.startsWith("HTTP/1.1 404"));
		} finally {
			System.clearProperty("api.client.type.header.name");
		}
		assertTrue(logged.toString(), logged.contains("PMX-1040 Login from client type ui,cli"));
	}

	@Test
	public void sessionAuthPassesOnlyASpnegoRequestWithAUser() throws Exception {
		assertError(send("GET", "/api/v310/session/auth", null), 401, ErrorCodes.INVALID_SESSION_ERROR);

		// Spnego-User makes the test filter wrap the request as bob's, and the echo servlet
		// reports that remote user back.
		Reply bob = send("GET", "/api/v310/session/auth", null, "Spnego-User", "bob");
		assertEquals(200, bob.status);
		assertEquals("bob", bob.connection.getHeaderField("Remote-User"));
	}

	@Test
	public void checksTheAuthorizationOfTheSession() throws Exception {
		// An ADMIN session passes authorization and reaches no resource, so the reply is 404
		// rather than an error.
		assertEquals(404, send("GET", "/api/v310/vm", session("ADMIN")).status);

		HttpSession readOnly = session("READ_ONLY");
		// READ_ONLY may not POST. The refusal is logged, and the session is kept, unlike the
		// expired one below.
		assertError(send("POST", "/api/v310/vm", readOnly), 401, ErrorCodes.UNAUTHORIZED_API_ACCESS);
		assertTrue(logged.contains("PMX-1043 User alice may not POST vm"));
		assertNotNull(WebAppServer.context().getManager().findSession(readOnly.getId()));

		// -1 makes the authorization already expired. The value must be read while session()
		// builds it, since the property is cleared before the request.
		System.setProperty("pelvemex.api.authorization.expiration.ms", "-1");
		HttpSession expired = session("ADMIN");
		System.clearProperty("pelvemex.api.authorization.expiration.ms");
		assertError(send("GET", "/api/v310/vm", expired), 401, ErrorCodes.AUTHORIZATION_EXPIRED);
		assertTrue(logged.stream().anyMatch(line -> line.startsWith("PMX-1042 User alice: authorization expired")));
		// An expired authorization invalidates the session, so the manager no longer finds it.
		assertNull(WebAppServer.context().getManager().findSession(expired.getId()));

		// The role forbids client cli while the header says CLI, so the refusal shows the match
		// ignores case.
		assertError(send("GET", "/api/v310/vm", session("ADMIN", "cli"), "Pelvemex-Api-Client", "CLI"), 401,
				ErrorCodes.AUTHORIZATION_NOT_AVAILABLE);
	}

	@Test
	public void turnsExceptionsFromTheChainIntoErrorReplies() throws Exception {
		HttpSession session = session("ADMIN");
		// Each row gives the exception the chain throws, the expected status and the expected
		// error code.
		Object[][] cases = { { new IllegalArgumentException("bad"), 400, ErrorCodes.REQ_IMPROPERLY_FORMATTED },
				{ new NotSupportedException("no"), 400, ErrorCodes.REQ_NOT_SUPPORTED },
				{ new IllegalStateException("broken"), 500, ErrorCodes.REST_API_INTERNAL_SERVER_ERROR } };
		for (Object[] c : cases) {
			Map<String, Object> reply = filter(request("/api/v310/vm", session), (q, p) -> {
				throw (RuntimeException) c[0];
			});
			assertEquals(c[1], reply.get("status"));
			JsonObject error = json((String) reply.get("body")).getAsJsonObject("error");
			assertEquals(((ErrorCodes) c[2]).getCode(), error.get("code").getAsString());
		}
	}

	@Test
	public void customEnforcementRefusesAtStartAndWhileUpgrading() throws Exception {
		Hook hook = new Hook();
		RestApiFilter.customEnforcement = hook;
		hook.atStart = new IllegalStateException("refused");
		// The start hook runs before the session check, so even without a session the answer is
		// 403, not 401.
		assertError(send("GET", "/api/v310/vm", null), 403, ErrorCodes.API_CUSTOM_ENFORCEMENT_FAILED);

		hook.atStart = null;
		hook.upgrading = true;
		// The upgrading hook runs only after authorization succeeds, so a valid session is needed
		// to reach it.
		assertError(send("GET", "/api/v310/vm", session("ADMIN")), 503, ErrorCodes.SYSTEM_UPGRADING);
	}

	@Test
	public void licenseFilterPassesTheWholeBodyOnEvenWhenItCannotReadIt() throws Exception {
		Map<String, String> cookie = Map.of("Cookie", "JSESSIONID=" + session("ADMIN").getId());
		String path = "/api/v310/datastore/1/action=modify";
		// A body of about 100 KB checks that the licence filter, which reads the body, still
		// passes all of it on; the echo servlet returns what reached it.
		String body = "{\"name\":\"" + "x".repeat(100000) + "\"}";
		assertEquals(body, WebAppServer.request("POST", path, cookie, body).body);

		// Invalid JSON is passed on unchanged; the licence filter only logs the parse error.
		assertEquals("{{{", WebAppServer.request("POST", path, cookie, "{{{").body);
		assertTrue(logged.contains("Error parsing json data from the http request body during license checking."));
	}
}
