/*
 * Static readers that parse a system property on every call, trimming the value and falling back
 * to a default only when the property is absent. A present but malformed number throws
 * NumberFormatException, while a malformed boolean reads as false.
 */
package com.pelvemex.util;

/**
 * Settings of the server. They are read from the system properties, into which
 * {@link SystemPropertiesUtil} loads the shipped defaults and the custom settings.
 */
public class Constants {

	public static final String APPLIANCE_MODEL = "pelvemex.appliance.model";

	public static boolean getAsBoolean(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static long getAsLong(String key, long defaultValue) {
		String value = System.getProperty(key);
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}

	/**
	 * @return the value, or 0 when the setting is absent
	 */
	public static int getAsInt(String key) {
		// An absent setting and one set to 0 give the same result.
		return (int) getAsLong(key, 0);
	}

	/**
	 * @return the value of the setting for this appliance model, the key followed by a dot and
	 *         the model
	 * @throws IllegalStateException when this model has no value
	 */
	public static int getPerModelAsInt(String key) {
		// For key k and model m this reads k.m; with no model property the key ends in .null and
		// is usually absent, so the method throws.
		String perModelKey = key + "." + System.getProperty(APPLIANCE_MODEL);
		if (System.getProperty(perModelKey) == null) {
			throw new IllegalStateException("No setting " + perModelKey);
		}
		return getAsInt(perModelKey);
	}

	public static long getDeadlockDetectorIntervalMs() {
		return getAsLong("pelvemex.deadlock.detector.interval.ms", 60000);
	}

	public static long getDbReadyMaxWaitMs() {
		return getAsLong("pelvemex.db.ready.max.wait.ms", 60000);
	}

	public static int getThriftServerSocketTimeoutInMs() {
		// The default 0 means no timeout when used as a socket timeout.
		return (int) getAsLong("pelvemex.ipc.thriftserver.socket.timeout.ms", 0);
	}
}
