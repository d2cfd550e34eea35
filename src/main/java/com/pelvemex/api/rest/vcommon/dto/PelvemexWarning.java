/*
 * Carries a warning, with an optional target id, that the client receives in place of a result.
 */
package com.pelvemex.api.rest.vcommon.dto;

/**
 * A warning sent to the client as JSON in place of a result.
 */
public class PelvemexWarning {
	private String message;
	/**
	 * Stays null unless set, which ties the warning to one object.
	 */
	private String targetId;

	public PelvemexWarning(String message) {
		this.message = message;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
