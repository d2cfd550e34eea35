// Stand-in for the encryption of the passwords stored in the appliance's database, which is not part of this code: it only logs that it ran.
package com.pelvemex.util;

import org.apache.log4j.Logger;

public class DbPasswordUtil {
	private static final Logger logger = Logger.getLogger(DbPasswordUtil.class);

	public static void selectivelyEncryptPasswords() {
		logger.info("Stored passwords left as they are (stand-in)");
	}
}
