/*
 * Lets settings make chosen code places fail on purpose. A single shared instance checks, on each
 * call, whether the named point is listed in a system property, and throws if it is.
 */
package com.pelvemex.crashpoints;

/**
 * Crash points: places in the code that throw when armed, to test how failures are handled. The
 * setting pelvemex.crashpoints.armed lists the armed ones, separated by commas.
 */
public class CrashpointManagerImpl {
	static final String ARMED = "pelvemex.crashpoints.armed";

	private static final CrashpointManagerImpl instance = new CrashpointManagerImpl();

	public static CrashpointManagerImpl getInstance() {
		return instance;
	}

	/**
	 * @throws RuntimeException when the crash point of this name is armed
	 */
	public void exceptionPoint(String name) {
		// The property is read anew on every call, so arming or disarming takes effect at once.
		// Entries are trimmed, so a list of a, b with a space arms both a and b.
		for (String armed : System.getProperty(ARMED, "").split(",")) {
			if (armed.trim().equals(name)) {
				throw new RuntimeException("Crash point " + name);
			}
		}
	}
}
