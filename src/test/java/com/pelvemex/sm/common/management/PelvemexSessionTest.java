/*
 * Creates an HTTP session through the embedded web server's session manager, sets the login
 * attributes, and passes the session wrapper through toJson and fromJson. The id, user name, role
 * and both times survive the trip. The role and expiration are derived from the authorization
 * object, which is not itself kept as an attribute. The conversion to the REST UserSession takes
 * its id from the session-id attribute, not from the HTTP session id.
 */
package com.pelvemex.sm.common.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvemex.WebAppServer;
import com.pelvemex.api.rest.v310.dto.UserSession;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.rbac.model.Role;

import java.util.Arrays;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class PelvemexSessionTest {

	@Test
	public void keepsUserRoleAndTimesThroughJsonAndConvertsToUserSession() throws Exception {
		// A null id lets the manager generate one, so the test compares with whatever getId
		// returns.
		HttpSession http = WebAppServer.context().getManager().createSession(null).getSession();
		RestApiAuthorization auth = new RestApiAuthorization(new Role("ADMIN"));
		http.setAttribute(PelvemexSession.SESSION_ATTR_AUTH_SUCCESSFUL, "alice");
		http.setAttribute(PelvemexSession.SESSION_ATTR_LOGIN_TIME, 1700000000000L);
		http.setAttribute(PelvemexSession.SESSION_ATTR_PELVEMEX_SESSION_ID, "s-1");
		http.setAttribute("pelvemexAuthorization", auth);

		PelvemexSession session = PelvemexSession.fromJson(new PelvemexSession(http).toJson());
		assertEquals(http.getId(), session.getId());
		assertEquals("alice", session.getUsername());
		assertEquals("ADMIN", session.getRole());
		assertEquals(1700000000000L, session.getLoginTime());
		assertEquals(auth.getExpiresOn().getTime(), session.getExpirationTime());
		assertNull(session.getAttribute("pelvemexAuthorization"));

		UserSession user = session.pelvemexSessionToUserSession();
		assertEquals("s-1", user.getId());
		assertEquals("alice", user.getUserName());
		assertEquals(Arrays.asList("ADMIN"), user.getRoles());
		assertEquals(1700000000000L, user.getLoginTime().getMillis());
		assertEquals(auth.getExpiresOn().getTime(), user.getExpirationTime().getMillis());
	}
}
