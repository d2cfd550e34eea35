/*
 * Implemented by RestApiCredentials, whose roles stay null until set.
 */
package com.pelvemex.rbac.model;

import java.util.List;

/**
 * Who makes a request: the user and the user's roles.
 */
public interface Credentials {
	String getUserName();

	List<String> getRoles();
}
