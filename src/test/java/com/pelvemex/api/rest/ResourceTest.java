/*
 * Unit tests for the base REST Resource, built without a container. proxy makes interface stubs
 * from a map. inject fills a resource's uriInfo and httpHeaders with such stubs and then calls
 * setApiSessionContext. TestResource runs inject in its constructor. The tests cover parameter
 * parsing, the error bean of an exception without entity, and credentials read from session
 * attributes.
 */
package com.pelvemex.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvemex.api.rest.v110.ErrorCodes;
import com.pelvemex.api.rest.v110.dto.domain.beans.PelvemexError;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.rbac.model.Credentials;
import com.pelvemex.rbac.model.Role;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.UriInfo;

import org.junit.Test;

public class ResourceTest {

	/**
	 * @return an object of the interface whose methods answer by method name, else by first argument
	 */
	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, Map<?, ?> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object answer = answers.get(m.getName());
			// An entry under the method name wins; otherwise the first argument is the key. A
			// session's getAttribute("username") therefore answers from the entry "username". A
			// call with no arguments and no entry returns null.
			return answer != null || a == null ? answer : answers.get(a[0]);
		});
	}

	/**
	 * Injects the request context, as JAX-RS does: the query parameters given as name, value pairs
	 * and a session cookie.
	 */
	public static void inject(ResourceContext resource, String... query) {
		MultivaluedHashMap<String, String> params = new MultivaluedHashMap<>();
		// The query is read as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < query.length; i += 2) {
			params.add(query[i], query[i + 1]);
		}
		// Matching by method name answers both getQueryParameters overloads, with and without the
		// boolean.
		resource.uriInfo = proxy(UriInfo.class, Map.of("getQueryParameters", params));
		// Every injected resource sees the same JSESSIONID cookie, with value s1.
		resource.httpHeaders = proxy(HttpHeaders.class,
				Map.of("getCookies", Map.of("JSESSIONID", new Cookie("JSESSIONID", "s1"))));
		resource.setApiSessionContext();
	}

	static class TestResource extends Resource {
		TestResource(String... query) {
			inject(this, query);
		}
	}

	@Test
	public void parsesPagingAndAttributes() {
		// The test expects "name,size" split in order into the attribute list.
		TestResource resource = new TestResource("attribs", "name,size");
		resource.getPageRequestParams();
		assertEquals(Arrays.asList("name", "size"), resource.getAttribList());
		try {
			// A since value that is not a date makes getPageRequestParams throw a 400 whose
			// PelvemexError names both the value and the parameter.
			new TestResource("since", "yesterday").getPageRequestParams();
			fail();
		} catch (WebApplicationException e) {
			assertEquals(400, e.getResponse().getStatus());
			assertEquals("Invalid value yesterday of the parameter since", ((PelvemexError) e.getResponse().getEntity()).getMessage());
		}
	}

	@Test
	public void errorBeanOfAnExceptionWithoutEntityIsTheUnknownError() {
		// A 404 with no entity still yields the unknown error's code.
		PelvemexError error = new TestResource().getErrorBeanFromException(new WebApplicationException(404), "t1");
		assertEquals(ErrorCodes.getUnknownError().getCode(), error.getCode());
	}

	@Test
	public void credentialsComeFromTheSession() {
		HttpSession session = proxy(HttpSession.class,
				Map.of("username", "alice", "pelvemexAuthorization", new RestApiAuthorization(new Role("ADMIN"))));
		Credentials credential = new TestResource().getCredential(proxy(HttpServletRequest.class, Map.of("getSession", session)));
		assertEquals("alice", credential.getUserName());
		assertEquals(Collections.singletonList("ADMIN"), credential.getRoles());

		// Without pelvemexAuthorization, getCredential refuses with 400 and
		// INVALID_REST_API_CREDENTIALS.
		HttpSession withoutAuthorization = proxy(HttpSession.class, Map.of("username", "alice"));
		try {
			new TestResource().getCredential(proxy(HttpServletRequest.class, Map.of("getSession", withoutAuthorization)));
			fail();
		} catch (WebApplicationException e) {
			assertEquals(400, e.getResponse().getStatus());
			assertEquals(ErrorCodes.INVALID_REST_API_CREDENTIALS.getCode(), ((PelvemexError) e.getResponse().getEntity()).getCode());
		}
	}
}
