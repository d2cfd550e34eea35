/*
 * Serializable so that it can travel inside the serializable RestApiAuthorization. The name is
 * fixed, while the forbidden client list starts empty, can be replaced, and is handed out as the
 * list itself, so callers may change it in place.
 */
package com.pelvemex.rbac.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's role, and the API clients it may not use.
 */
public class Role implements Serializable {
	private final String roleName;
	private List<String> forbiddenAPIClients = new ArrayList<>();

	public Role(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public List<String> getForbiddenAPIClients() {
		return forbiddenAPIClients;
	}

	public void setForbiddenAPIClients(List<String> forbiddenAPIClients) {
		this.forbiddenAPIClients = forbiddenAPIClients;
	}
}
