package com.garrolor.dt.commons.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one command's exit code and output lines.
 */
public class CommandResult {

	private int exitCode;

	private List<String> returnValue = new ArrayList<String>();

	/**
	 * @return the exitCode
	 */
	public final int getExitCode() {
		return exitCode;
	}

	/**
	 * @return the returnValue
	 */
	public final List<String> getReturnValue() {
		// This is the live list, and CommandHelper appends output lines to it directly.
		return returnValue;
	}

	/**
	 * @param exitCode
	 *            the exitCode to set
	 */
	public final void setExitCode(final int exitCode) {
		this.exitCode = exitCode;
	}

	/**
	 * @param returnValue
	 *            the returnValue to set
	 */
	public final void setReturnValue(final List<String> returnValue) {
		// Replaces the list. A null list here would make later appends via getReturnValue fail.
		this.returnValue = returnValue;
	}
}
