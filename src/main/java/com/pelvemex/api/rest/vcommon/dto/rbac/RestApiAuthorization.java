/*
 * Holds a session's role and a fixed expiry time. The expiry is set once at construction from the
 * configurable default period. hasExpired and isAllowed are independent checks: isAllowed never
 * looks at the expiry, and lets a READ_ONLY role only read while every other role, or a null role,
 * may do anything.
 */
package com.pelvemex.api.rest.vcommon.dto.rbac;

import com.pelvemex.api.rest.v310.dto.domain.beans.rbac.role.RestApiRoleTypes;
import com.pelvemex.rbac.model.Role;
import com.pelvemex.util.Constants;

import java.io.Serializable;
import java.util.Date;

/**
 * What a logged-in session may do through the REST API: its role, until it expires.
 */
public class RestApiAuthorization implements Serializable {
	private final Role role;
	private final Date expiresOn;

	/**
	 * Expires the default period from now.
	 */
	public RestApiAuthorization(Role role) {
		this.role = role;
		// With the default of 28 800 000 ms, a session built at time t expires at t + 28 800 000.
		// The period is read only here, so a later change to the setting does not move an existing
		// expiry.
		this.expiresOn = new Date(System.currentTimeMillis() + getDefaultExpirationPeriodMs());
	}

	public Role getRole() {
		return role;
	}

	public Date getExpiresOn() {
		return expiresOn;
	}

	public boolean hasExpired() {
		// Expired from the exact millisecond of expiresOn onward, since the comparison is >=.
		return System.currentTimeMillis() >= expiresOn.getTime();
	}

	/**
	 * @return true when the role permits the access: a READ_ONLY role may only read (GET, HEAD),
	 *         other roles may do all
	 */
	public boolean isAllowed(RestApiAccess access) {
		// The role name is compared as an exact string, case included, and a null role passes
		// every access.
		if (role != null && RestApiRoleTypes.READ_ONLY.name().equals(role.getRoleName())) {
			return "GET".equals(access.getMethod()) || "HEAD".equals(access.getMethod());
		}
		return true;
	}

	/**
	 * @return the setting pelvemex.api.authorization.expiration.ms, 8 hours by default
	 */
	public static long getDefaultExpirationPeriodMs() {
		return Constants.getAsLong("pelvemex.api.authorization.expiration.ms", 8 * 60 * 60 * 1000L);
	}
}
