/*
 * Checks that exceptionPoint throws only for a name listed in the comma-separated ARMED property,
 * with the space after a comma ignored. It returns for test, a prefix of the armed test.point.
 */
package com.pelvemex.crashpoints;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CrashpointManagerImplTest {

	@Test
	public void armedPointThrowsOthersReturn() {
		System.setProperty(CrashpointManagerImpl.ARMED, "a.b, test.point");
		try {
			CrashpointManagerImpl.getInstance().exceptionPoint("test");
			assertThrows(RuntimeException.class, () -> CrashpointManagerImpl.getInstance().exceptionPoint("test.point"));
		} finally {
			System.clearProperty(CrashpointManagerImpl.ARMED);
		}
	}
}
