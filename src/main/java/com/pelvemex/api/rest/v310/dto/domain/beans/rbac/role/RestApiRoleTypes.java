/*
 * Names the two roles a REST API user can have.
 */
package com.pelvemex.api.rest.v310.dto.domain.beans.rbac.role;

/**
 * The roles of REST API users.
 */
public enum RestApiRoleTypes {
	ADMIN,
	READ_ONLY
}
