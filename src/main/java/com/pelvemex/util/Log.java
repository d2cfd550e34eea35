/*
 * Lists every server message with its code, level and template in the Message enum, and writes
 * messages through LogBase. LogThrottler and DelayLogThrottler also end in Log.log.
 * handleUnexpected writes a throwable's full stack trace at ERROR to the logger it is given.
 */
package com.pelvemex.util;

import com.pelvemex.api.rest.v310.dto.ErrorCode;
import com.pelvemex.log.LogBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The server's log: each {@link Message} has a code, a level and a template.
 */
public class Log extends LogBase {

	/**
	 * Each constant is an ErrorCode. getCode gives PMX- and the number, getMessage gives a
	 * lower-case phrase of the name, and getRuntimeMessageTemplate gives the MessageFormat text
	 * whose {n} are filled from the log arguments.
	 */
	public enum Message implements ErrorCode {
		STARTUP(1001, Level.INFO, "Management server starting up"),
		SHUTDOWN(1002, Level.INFO, "Management server shut down"),
		SERVICE_STATE_TRACE(1003, Level.INFO, "Server state: {0}"),
		DB_SERVICE_TRACE(1004, Level.INFO, "Configuration database: {0}"),
		CONFIGURATION_DB_NOT_RUNNING(1005, Level.ERROR, "Configuration database is not running: {0}"),
		SERVICE_STARTING(1010, Level.INFO, "Service {0} starting"),
		SERVICE_STARTED(1011, Level.INFO, "Service {0} started"),
		SERVICE_START_FAILED(1012, Level.ERROR, "Service {0} failed to start: {1}"),
		UTIL_SERVICE_STARTUP_FAILED(1013, Level.ERROR, "Service {0} failed to start up: {1}"),
		SERVICE_STOPPING(1014, Level.INFO, "Service {0} stopping"),
		SERVICE_STOPPED(1015, Level.INFO, "Service {0} stopped"),
		SERVICE_STOP_FAILED(1016, Level.ERROR, "Service {0} failed to stop: {1}"),
		THRIFT_SERVER_FAILED_TO_START(1020, Level.ERROR, "Thrift server failed to start: {0}"),
		THRIFT_SERVER_STOPPED(1021, Level.INFO, "Thrift server stopped"),
		TPS_RENAME_FAILED(1030, Level.ERROR, "{0}: renaming {1} to {2} failed: {3}"),
		TPS_LS_FAILED(1031, Level.ERROR, "{0}: listing {1} failed: {2}"),
		RECOGNIZED_CLIENT_ACCESS(1040, Level.INFO, "Login from client type {0}"),
		SERVER_FORCED_LOGOUT(1041, Level.WARN, "User {0} logged out by the server: session older than {1} seconds"),
		USER_ACTION_SESSION_EXPIRED(1042, Level.WARN, "User {0}: authorization expired after {1} seconds"),
		USER_ACTION_INSUFFICIENT_PRIVILEGE(1043, Level.WARN, "User {0} may not {1} {2}"),
		HA_UPGRADE_REJECTING_API(1044, Level.WARN, "System upgrading, request rejected: {0}"),
		FLEX_API_INTERNAL_SERVER_ERROR(1050, Level.ERROR, "Internal error in Flex API request: {0}"),
		API_BAD_REQUEST(1051, Level.ERROR, "Bad API request: {0}"),
		API_INTERNAL_SERVER_ERROR(1052, Level.ERROR, "Internal error in API request: {0}"),
		OPERATION_NOT_SUPPORTED(1053, Level.ERROR, "Operation not supported: {0}");

		private final String code;
		private final Level level;
		private final String template;

		Message(int code, Level level, String template) {
			// The number is turned into the printed code once, so 1012 becomes PMX-1012, which
			// LogBase.format puts before the formatted text.
			this.code = "PMX-" + code;
			this.level = level;
			this.template = template;
		}

		/**
		 * The constant's name, not its code, keys the throttlers' maps, so renaming a constant
		 * changes its throttling key.
		 */
		public String getIdentifier() {
			return name();
		}

		@Override
		public String getCode() {
			return code;
		}

		/**
		 * @return the message without its runtime details
		 */
		@Override
		public String getMessage() {
			// SERVICE_START_FAILED gives service start failed.
			return name().replace('_', ' ').toLowerCase();
		}

		@Override
		public String getRuntimeMessageTemplate() {
			return template;
		}

		public Level getLevel() {
			return level;
		}
	}

	/**
	 * Writes the message, its template formatted with the arguments, at the message's level.
	 */
	public static void log(Message message, Object... args) {
		// log(SERVICE_START_FAILED, db, timeout) writes PMX-1012 Service db failed to start:
		// timeout at ERROR. When too few arguments are given, each missing {n} is printed as is.
		log(message.getLevel(), message, args);
	}

	public static void handleUnexpected(Logger logger, Throwable t) {
		// backtrace prints the trace with its causes into one string, so the whole trace forms a
		// single log entry.
		logger.error("Unexpected exception: " + backtrace(t));
	}
}
