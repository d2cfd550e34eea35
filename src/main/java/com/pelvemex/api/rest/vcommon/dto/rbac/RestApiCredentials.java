/*
 * Carries a REST caller's identity as Credentials. The user name and password are fixed at
 * construction, while the roles start null and are filled in later through setRoles, so getRoles
 * returns null until then.
 */
package com.pelvemex.api.rest.vcommon.dto.rbac;

import com.pelvemex.rbac.model.Credentials;

import java.util.List;

/**
 * The credentials of a REST API caller: the user name, the password when known, and the roles.
 */
public class RestApiCredentials implements Credentials {
	private final String userName;
	private final String password;
	private List<String> roles;

	public RestApiCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public List<String> getRoles() {
		return roles;
	}

	/**
	 * Keeps the given list object itself, so later changes to that list are seen through getRoles.
	 */
	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
}
