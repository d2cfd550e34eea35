/*
 * Points the custom properties path at a file in a new temp folder and loads the defaults, which
 * set the idle session timeout to 1800. It then creates the custom file, writes 60 into it and
 * loads it, after which the REST constants read 60. Both system properties are cleared at the end
 * because they outlive the test.
 */
package com.pelvemex.util;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class SystemPropertiesUtilTest {

	@Test
	public void customSettingOverridesDefault() throws Exception {
		String key = "pelvemex.api.idle.session.timeout.sec";
		Path custom = Files.createTempDirectory("settings").resolve("conf/custom.properties");
		System.setProperty(SystemPropertiesUtil.CUSTOM_PROPERTIES_PATH, custom.toString());
		System.clearProperty(key);
		try {
			SystemPropertiesUtil settings = SystemPropertiesUtil.getInstance();
			settings.loadAndSetTruProperties();
			// The conf folder did not exist before, so the later Files.write needs one of these
			// calls to have created it.
			settings.createCustomPropertiesIfNotExists();
			assertEquals("1800", System.getProperty(key));
			Files.write(custom, (key + "=60\n").getBytes());
			settings.loadAndSetCustomProperties();
			assertEquals(60, com.pelvemex.api.rest.Constants.getTomcatIdleSessionTimeoutSec(1800));
		} finally {
			System.clearProperty(key);
			System.clearProperty(SystemPropertiesUtil.CUSTOM_PROPERTIES_PATH);
		}
	}
}
