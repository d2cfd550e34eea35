/*
 * Names each server database together with the prefix of its connection system properties. It
 * supplies each setting with a local-database default, for callers that connect to it such as
 * GlobalVar and Platform.
 */
package com.pelvemex.db;

/**
 * Operations on the databases of the server.
 */
public class DatabaseOperation {

	/**
	 * The databases of the server, with their connection settings.
	 */
	public enum DatabaseId {
		CONFIGURATION("pelvemex.confdb.");

		private final String settingPrefix;

		DatabaseId(String settingPrefix) {
			this.settingPrefix = settingPrefix;
		}

		/**
		 * @param name host, port, name, user or password
		 * @return the connection setting; by default the database on this machine
		 */
		public String getSetting(String name) {
			// Any name other than host or port, such as name, user or password, falls back to the
			// same shared default.
			String def = name.equals("host") ? "127.0.0.1" : name.equals("port") ? "5432" : "pelvemex";
			return System.getProperty(settingPrefix + name, def);
		}
	}
}
