/*
 * A single shared instance answers questions about the running platform from system properties and
 * runs the database utility script. getConfDbVersion finds the script through getDbUtilScript and
 * runs it under bash, with PG* environment variables taken from the configuration database
 * settings. It returns the exit value and the combined output. Every failure to find or start the
 * script is logged and gives null rather than an exception.
 */
package com.pelvemex.platform;

import com.pelvemex.db.DatabaseOperation.DatabaseId;
import com.pelvemex.util.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The platform the server runs on: its product and its configuration database.
 */
public class Platform {
	private static final Logger logger = Logger.getLogger(Platform.class);
	private static final Platform instance = new Platform();

	public static Platform get() {
		return instance;
	}

	public String getProductId() {
		return System.getProperty("com.pelvemex.platform.productid", "PMX");
	}

	public boolean isDualDb() {
		return Constants.getAsBoolean("com.pelvemex.platform.dualdb", false);
	}

	/**
	 * Asks the configuration database for its version through the dbutil.sh script (setting
	 * pelvemex.dbutil.script.path, by default the copy shipped in the web application).
	 * 
	 * @return the script's exit value (0 only when the database answered) and output, or null
	 *         when the script cannot be run
	 */
	public SystemExecResult getConfDbVersion() {
		File script = getDbUtilScript();
		if (script == null || !script.isFile() || !script.canRead()) {
			logger.error("Cannot read the database utility script " + script);
			return null;
		}
		// Run through bash, so the script need not be executable.
		ProcessBuilder pb = new ProcessBuilder("bash", script.getPath(), "version").redirectErrorStream(true);
		Map<String, String> env = pb.environment();
		// PGHOST, PGPORT, PGDATABASE, PGUSER and PGPASSWORD are the variables libpq clients read,
		// which hands the connection settings to the script without putting them on its command
		// line.
		env.put("PGHOST", DatabaseId.CONFIGURATION.getSetting("host"));
		env.put("PGPORT", DatabaseId.CONFIGURATION.getSetting("port"));
		env.put("PGDATABASE", DatabaseId.CONFIGURATION.getSetting("name"));
		env.put("PGUSER", DatabaseId.CONFIGURATION.getSetting("user"));
		env.put("PGPASSWORD", DatabaseId.CONFIGURATION.getSetting("password"));
		try {
			Process p = pb.start();
			// The output is read to its end before waitFor, so a script that writes a lot cannot
			// fill the pipe and wait forever for a reader.
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			return new SystemExecResult(p.waitFor(), output);
		} catch (IOException e) {
			logger.error("Cannot run " + script, e);
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag, so the caller's thread still sees that it was
			// interrupted.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	private File getDbUtilScript() {
		String path = System.getProperty("pelvemex.dbutil.script.path", "").trim();
		// A set property wins even when it names a missing file; the isFile check in
		// getConfDbVersion then logs it.
		if (!path.isEmpty()) {
			return new File(path);
		}
		URL url = Platform.class.getResource("/dbutil.sh");
		try {
			// Only a file: URL (an unpacked web application) gives a script bash can run.
			return url == null ? null : new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			// A jar: URL makes the File constructor throw IllegalArgumentException, because the
			// URI is not hierarchical, and an unparsable URL throws URISyntaxException. Both give
			// null, which the caller logs.
			return null;
		}
	}
}
