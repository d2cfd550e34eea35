/*
 * Immutable holder returned by Platform.getConfDbVersion. Only the exit value has a getter;
 * toString shows both, for example exit value 0, output: followed by the text.
 */
package com.pelvemex.platform;

/**
 * The result of a command run by the server: its exit value and its output.
 */
public class SystemExecResult {
	private final int exitValue;
	private final String output;

	public SystemExecResult(int exitValue, String output) {
		this.exitValue = exitValue;
		this.output = output;
	}

	public int getExitValue() {
		return exitValue;
	}

	@Override
	public String toString() {
		return "exit value " + exitValue + ", output: " + output;
	}
}
