package com.garrolor.dt.monitor.api;

/**
 * Exception thrown when a manual monitor reset after interrupted sequence (e.g. mode change procedure) is required.
 */
public class ManualResetRequiredException extends Exception 
{
	/**
	 * Only the implicit no-argument constructor exists, so no message or cause is set.
	 */
	private static final long serialVersionUID = 1L;
}
