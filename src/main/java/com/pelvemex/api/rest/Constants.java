/*
 * Reads the REST API idle session timeout, in seconds, from the server settings, falling back to
 * the caller's default.
 */
package com.pelvemex.api.rest;

/**
 * Settings of the REST API, read through the server's settings.
 */
public class Constants {

	public static int getTomcatIdleSessionTimeoutSec(int defaultValue) {
		return (int) com.pelvemex.util.Constants.getAsLong("pelvemex.api.idle.session.timeout.sec", defaultValue);
	}
}
