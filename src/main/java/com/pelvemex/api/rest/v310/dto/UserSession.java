/*
 * Holds a user's session as shown by the REST API: its id, the user name, role names, client
 * address and three points in time. It is a plain bean, filled through setters and read through
 * getters. All fields start as null, and no setter checks or copies its value.
 */
package com.pelvemex.api.rest.v310.dto;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A user's session as the REST API shows it.
 */
public class UserSession {
	private String id;
	private String userName;
	/**
	 * Role names are kept as plain strings, not as role objects.
	 */
	private List<String> roles;
	private String clientIp;
	/**
	 * Joda DateTime values keep a time zone along with the instant.
	 */
	private DateTime loginTime;
	private DateTime lastAccessedTime;
	private DateTime expirationTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public DateTime getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(DateTime loginTime) {
		this.loginTime = loginTime;
	}

	public DateTime getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(DateTime lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}

	public DateTime getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(DateTime expirationTime) {
		this.expirationTime = expirationTime;
	}
}
