/*
 * A setting that is defined nowhere reads as 0 through getAsInt, with no error.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void absentIntSettingIsZero() {
		assertEquals(0, Constants.getAsInt("pelvemex.test.absent.setting"));
	}
}
