/*
 * Holds a detached snapshot of a servlet HttpSession's identity and login data so it can be kept,
 * converted to JSON with Gson and back, and turned into a REST UserSession. The copying
 * constructor reads the id, times and new-flag from the session plus five attributes. Only four
 * attribute names are served again through getAttribute and setAttribute; the other HttpSession
 * methods return null or do nothing. Gson skips the transient authorization field, so it does not
 * survive a JSON round trip.
 */
package com.pelvemex.sm.common.management;

import com.google.gson.Gson;
import com.pelvemex.api.rest.v310.dto.UserSession;
import com.pelvemex.api.rest.vcommon.dto.rbac.RestApiAuthorization;

import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

import org.joda.time.DateTime;

/**
 * Mimics a typical http session.
 *
 */
public class PelvemexSession implements HttpSession {

	public static final String SESSION_ATTR_LOGIN_TIME = "loginTime";
	/**
	 * The value stored under this key is the logged-in user's name, mapped to the username field.
	 */
	public static final String SESSION_ATTR_AUTH_SUCCESSFUL = "username";
    public static final String SESSION_ATTR_PELVEMEX_SESSION_ID = "pelvemexSessionId";

	private String id;
	private Long loginTime;
	private String username;
	private String role;
	private long creationTime;
	private long lastAccessedTime;
	private int maxInactiveInterval;
	private boolean isNew;
	private String fullApiVersion;
	private String fromIp;
	private long expirationTime;
	private String pelvemexSessionId;
	/**
	 * Because it is transient, a session rebuilt by fromJson has a null auth, and
	 * getAttribute("pelvemexAuthorization") then returns null.
	 */
	private transient RestApiAuthorization auth;

	/**
	 * Gives subclasses and Gson a way to create an empty instance.
	 */
	protected PelvemexSession() {
	}

	/**
	 * Constructor to map all items being stored in PelvemexSession
	 * @param session HttpSession
	 */
	public PelvemexSession(HttpSession session) {
		this.id = session.getId();
		// Absent attributes leave null fields; a value of another type under one of these names
		// throws ClassCastException.
		this.loginTime = (Long) session.getAttribute(SESSION_ATTR_LOGIN_TIME);
		this.username = (String) session.getAttribute(SESSION_ATTR_AUTH_SUCCESSFUL);
		this.auth = (RestApiAuthorization) session.getAttribute("pelvemexAuthorization");
		// Role and expiration are filled only from an authorization; without one, role stays null
		// and expirationTime stays 0.
		if (auth != null) {
			if (auth.getRole() != null) {
				this.role = auth.getRole().getRoleName();
			}
			auth.hasExpired();
			setExpirationTime(auth.getExpiresOn().getTime());
		}
		this.creationTime = session.getCreationTime();
		this.lastAccessedTime = session.getLastAccessedTime();
		this.maxInactiveInterval = session.getMaxInactiveInterval();
		this.isNew = session.isNew();
        this.fullApiVersion = (String)session.getAttribute("pelvemexFullApiVersion");
        this.pelvemexSessionId = (String) session.getAttribute(SESSION_ATTR_PELVEMEX_SESSION_ID);
	}

	/**
	 * Constructor to map just the id and user name
	 * @param id String
	 * @param userName String
	 */
	public PelvemexSession(final String id, final String userName) {
		this.id = id;
		this.username = userName;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @return login time
	 */
	public long getLoginTime() {
		// loginTime is a boxed Long that stays null when no login-time attribute was present, so
		// callers get 0 instead.
		return loginTime == null ? 0 : loginTime;
	}

	/**
	 * Updates to system millis time
	 */
	public void updateAccessedTime() {
		this.lastAccessedTime = System.currentTimeMillis();
	}

	/**
	 * Compare to another session by id
	 * @param other session to compare to
	 * @return true if they have the same id.
	 */
	public boolean equals(final PelvemexSession other) {
		// Takes a PelvemexSession, so this overloads equals(Object) rather than overriding it.
		// Collections still compare by identity. A null id or null other throws
		// NullPointerException.
		return id.equals(other.getId());
	}

	/**
	 * @param json string to deserialize
	 * @return a valid object
	 */
	public static PelvemexSession fromJson(String json) {
		// JSON fields that are absent keep their defaults: null for objects, 0 or false for
		// primitives.
		return new Gson().fromJson(json, PelvemexSession.class);
	}

	/**
	 * @return serialized JSON string
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	@Override
	@Deprecated
	public HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		// The name must be non-null; equals is called on it directly.
		if (name.equals(SESSION_ATTR_AUTH_SUCCESSFUL)) {
			return username;
		}
		if (name.equals(SESSION_ATTR_LOGIN_TIME)) {
			return loginTime;
		}
        if (name.equals(SESSION_ATTR_PELVEMEX_SESSION_ID)) {
            return pelvemexSessionId;
        }
		if (name.equals("pelvemexAuthorization")) {
			return auth;
		}
		return null;
	}

	@Override
	@Deprecated
	public Object getValue(String name) {
		return null;
	}

	@Override
	public Enumeration getAttributeNames() {
		return null;
	}

	@Override
	@Deprecated
	public String[] getValueNames() {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) {
		// The four names differ, so at most one field changes; unknown names are ignored, and a
		// value of the wrong type throws ClassCastException.
		if (name.equals(SESSION_ATTR_AUTH_SUCCESSFUL)) {
			this.username = (String) value;
		}

		if (name.equals(SESSION_ATTR_LOGIN_TIME)) {
			this.loginTime = (Long) value;
		}
        if (name.equals(SESSION_ATTR_PELVEMEX_SESSION_ID)) {
            this.pelvemexSessionId = (String)value;
        }
		if (name.equals("pelvemexAuthorization")) {
			this.auth = (RestApiAuthorization) value;
		}
	}

	@Override
	@Deprecated
	public void putValue(String name, Object value) {
	}

	/**
	 * Attributes are not removed here; passing null to setAttribute clears one of the four mapped
	 * fields.
	 */
	@Override
	public void removeAttribute(String name) {
	}

	@Override
	@Deprecated
	public void removeValue(String name) {
	}

	@Override
	public void invalidate() {
	}

	@Override
	public boolean isNew() {
		return isNew;
	}

	public String getFullApiVersion()
	{
		return fullApiVersion;
	}

	public void setFullApiVersion(String fullApiVersion)
	{
		this.fullApiVersion = fullApiVersion;
	}

	public String getFromIp()
	{
		return fromIp;
	}
	public void setFromIp(String fromIp)
	{
		this.fromIp = fromIp;
	}
	public long getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getPelvemexSessionId() {
        return pelvemexSessionId;
    }

	public UserSession pelvemexSessionToUserSession(){
    	UserSession userSession=new UserSession();
    	userSession.setId(getPelvemexSessionId());
        userSession.setUserName(getUsername());
        // The result is a one-element list, and that element is null when no role was set.
        userSession.setRoles(Arrays.asList(getRole()));
        userSession.setClientIp(getFromIp());
        // A missing login time or expiration becomes 0 millis, which is the Unix epoch as a
        // DateTime.
        userSession.setLoginTime(new DateTime(getLoginTime()));
        userSession.setLastAccessedTime(new DateTime(getLastAccessedTime()));
        userSession.setExpirationTime(new DateTime(getExpirationTime()));
    	return userSession;
    }
}
