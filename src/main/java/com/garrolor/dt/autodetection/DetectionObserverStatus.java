package com.garrolor.dt.autodetection;

/**
 * This Enum indicates the status of a DetectionObserver
 */
public enum DetectionObserverStatus {
	/** This observer is currently running */
	RUNNING("Running"),
	/** An error occured in this observer */
	ERROR("Error"),
	/** This observer has finished successfully */
	FINISHED("Finished"),
	/** This observer has been interrupted */
	INTERRUPTED("Interrupted"),
	/** This observer has timed out */
	TIMEOUT("Timeout");

	/**
	 * The name of the status
	 */
	private String name;

	/**
	 * Standard constructor
	 * 
	 * @param name
	 *            The name of the status
	 */
	private DetectionObserverStatus(final String name) {
		// The display name is kept apart from the constant name.
		this.name = name;
	}

	/**
	 * Get the name of the status
	 * 
	 * @return The name of the status
	 */
	@Override
	public String toString() {
		// Returns the display name, e.g. "Timeout" for TIMEOUT. Use name() where the constant name
		// is needed.
		return this.name;
	}
}
