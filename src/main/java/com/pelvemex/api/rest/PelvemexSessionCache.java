/*
 * Keeps the REST API sessions in a concurrent map keyed by session id, beside a concurrent set of
 * purged ids. purge removes a session and adds its id to that set, and the validity check consults
 * the set, so a purged id stays rejected even when its session is seen again. purgeIdle sweeps the
 * map by each session's own idle limit.
 */
package com.pelvemex.api.rest;

import com.pelvemex.sm.common.management.PelvemexSession;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * The REST API sessions by id, and the ids of the sessions purged.
 */
public class PelvemexSessionCache {
	private final Map<String, PelvemexSession> sessions = new ConcurrentHashMap<>();
	private final Set<String> purged = ConcurrentHashMap.newKeySet();

	/**
	 * @return true when the session holds a logged-in user name and has not been purged
	 */
	public boolean isSessionValid(HttpSession session) {
		// The attribute is cast to String, and null, empty or blank all count as not logged in.
		return StringUtils.isNotBlank((String) session.getAttribute(PelvemexSession.SESSION_ATTR_AUTH_SUCCESSFUL))
				&& !purged.contains(session.getId());
	}

	public void put(PelvemexSession session) {
		sessions.put(session.getId(), session);
	}

	public PelvemexSession get(String id) {
		return sessions.get(id);
	}

	/**
	 * Drops the session and marks its id purged.
	 */
	public void purge(String id) {
		sessions.remove(id);
		purged.add(id);
	}

	/**
	 * Drops the sessions idle longer than their max inactive interval; a non-positive interval
	 * never expires.
	 *
	 * @return the number dropped
	 */
	public int purgeIdle() {
		long now = System.currentTimeMillis();
		int before = sessions.size();
		// Example: a 1,800 s interval allows 1,800,000 ms; a session last accessed 1,900,000 ms
		// ago is dropped. The 1000L keeps the product in long arithmetic.
		sessions.values().removeIf(s -> s.getMaxInactiveInterval() > 0
				&& now - s.getLastAccessedTime() > s.getMaxInactiveInterval() * 1000L);
		// The count is the map size before the sweep minus its size after.
		return before - sessions.size();
	}
}
