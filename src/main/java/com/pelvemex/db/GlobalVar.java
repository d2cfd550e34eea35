/*
 * Connects to a database with the settings of a DatabaseOperation.DatabaseId and asks the server
 * for its numeric version. Any connection or query failure becomes a PersistenceException. Each
 * call opens and closes its own connection, statement and result set.
 */
package com.pelvemex.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.postgresql.Driver;

/**
 * Server-wide values kept in the databases.
 */
public class GlobalVar {

	/**
	 * @return the version number of the database server, e.g. 150018
	 * @throws PersistenceException when the database cannot be reached
	 */
	public static long getDatabaseVersion(DatabaseOperation.DatabaseId databaseId)
			throws PersistenceException {
		String url = "jdbc:postgresql://" + databaseId.getSetting("host") + ":"
				+ databaseId.getSetting("port") + "/" + databaseId.getSetting("name");
		Properties props = new Properties();
		props.setProperty("user", databaseId.getSetting("user"));
		props.setProperty("password", databaseId.getSetting("password"));
		// The PostgreSQL driver reads connectTimeout in seconds, so the wait for an unreachable
		// host is bounded to about 10 seconds.
		props.setProperty("connectTimeout", "10");
		// The driver is used directly: in Tomcat, DriverManager does not see a web application's
		// drivers.
		try (Connection c = new Driver().connect(url, props);
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SHOW server_version_num")) {
			// SHOW returns a single row, so the first column is read without checking what next()
			// returned.
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			// The message carries the URL, which holds host, port and database name; the user and
			// password are only in props and do not appear.
			throw new PersistenceException("Database " + databaseId + " at " + url + " not reachable", e);
		}
	}
}
