/*
 * Checked exception for database access such as GlobalVar.getDatabaseVersion; its only constructor
 * takes the underlying cause.
 */
package com.pelvemex.db;

/**
 * A database could not be reached or did not answer.
 */
public class PersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
