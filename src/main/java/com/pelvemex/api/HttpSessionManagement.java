/*
 * Holds one process-wide session cache and answers questions about REST API sessions against it
 * and the servlet request. Sessions enter the cache through synch and are looked up by the
 * request's requested session id. They leave it through purge, which also records the id as purged
 * and invalidates the container session. The login-age check compares the session's login time
 * with the authorization's default expiration period, and the periodic-fetch check reads one
 * request header.
 */
package com.pelvemex.api;

import com.pelvemex.api.rest.PelvemexSessionCache;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;
import com.pelvemex.sm.common.management.PelvemexSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Keeps the REST API sessions in the session cache and answers the REST API filter's questions
 * about them.
 */
public class HttpSessionManagement {
	static Logger logger_sessions = Logger.getLogger("security.session");
	/**
	 * A request with this header set to true is a periodic fetch, which does not reset the idle
	 * timer.
	 */
	static final String PERIODIC_FETCH_HEADER = "Pelvemex-Periodic-Fetch";

	/**
	 * Built eagerly when the class loads, so every caller of getInstance shares this one instance
	 * and its cache.
	 */
	private static final HttpSessionManagement instance = new HttpSessionManagement();
	private final PelvemexSessionCache sessionCache = new PelvemexSessionCache();

	public static HttpSessionManagement getInstance() {
		return instance;
	}

	public PelvemexSessionCache getSessionCacheInstance() {
		return sessionCache;
	}

	/**
	 * Stores the session, its authorization included, in the cache under its id.
	 */
	public void synch(PelvemexSession session) {
		if (session != null) {
			sessionCache.put(session);
		}
	}

	/**
	 * @return the cached session of the request's requested session id, or null
	 */
	public HttpSession getSession(HttpServletRequest request) {
		String id = request.getRequestedSessionId();
		// The cached PelvemexSession is returned as an HttpSession; a requested id that is not in
		// the cache also gives null.
		return id == null ? null : sessionCache.get(id);
	}

	/**
	 * @return a copy of the request's container session, or null when it has none
	 */
	public PelvemexSession convertToPelvemexSession(HttpServletRequest request) {
		// getSession(false) never creates a container session, so a request without one yields
		// null rather than a new empty session.
		HttpSession session = request.getSession(false);
		return session == null ? null : new PelvemexSession(session);
	}

	/**
	 * @return true when the login time is older than the authorization period or lies in the
	 *         future; false for null
	 */
	public boolean isSessionTooOldOrTooNew(PelvemexSession session) {
		if (session == null) {
			return false;
		}
		// Example: with a period of 3,600,000 ms, a login 4,000,000 ms ago gives age 4,000,000,
		// which is above the period, so the result is true; a login time 5,000 ms ahead of now
		// gives age -5,000, also true.
		long age = System.currentTimeMillis() - session.getLoginTime();
		return age > RestApiAuthorization.getDefaultExpirationPeriodMs() || age < 0;
	}

	/**
	 * Drops the session from the cache, marks it purged and invalidates it.
	 */
	public void purge(HttpSession session, String user) {
		// The id is read and marked purged before invalidate, so the cache's validity check
		// rejects this id from then on, even while the container still holds the session object.
		sessionCache.purge(session.getId());
		try {
			session.invalidate();
		} catch (IllegalStateException e) {
			// already invalid
		}
		logger_sessions.info("Session of user " + user + " purged");
	}

	public static boolean isPeriodicFetchApiRequest(HttpServletRequest request) {
		// Only a header value of true, in any letter case, counts; a missing header gives null to
		// parseBoolean and so false.
		return Boolean.parseBoolean(request.getHeader(PERIODIC_FETCH_HEADER));
	}
}
