/*
 * The constants are declared in the order listed from start-up to shut-down, so ordinal() and
 * compareTo follow that order.
 */
package com.pelvemex.platform.dataTransfer;

/**
 * The states the server goes through from start-up to shut-down.
 */
public enum PelvemexAppServerState {
	STARTING,
	WAITING_FOR_DB,
	FAILED,
	STARTING_SERVICES,
	RUNNING,
	STOPPING
}
