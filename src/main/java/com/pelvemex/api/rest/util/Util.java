/*
 * Provides static helpers: backtrace text of a throwable, and a check of a client against a role's
 * forbidden API clients.
 */
package com.pelvemex.api.rest.util;

import com.pelvemex.rbac.model.Role;
import com.pelvemex.util.Log;

/**
 * Helpers of the REST API filter.
 */
public class Util {

	/**
	 * @return the backtrace of the throwable as text
	 */
	public static String toString(Throwable t) {
		return Log.backtrace(t);
	}

	/**
	 * @return false when the client is one of the role's forbidden API clients, ignoring case
	 */
	public static boolean isClientAllowed(String client, Role role) {
		// A role whose forbidden list is empty allows every client; a null client matches nothing,
		// since equalsIgnoreCase returns false for null.
		for (String forbidden : role.getForbiddenAPIClients()) {
			if (forbidden.equalsIgnoreCase(client)) {
				return false;
			}
		}
		return true;
	}
}
