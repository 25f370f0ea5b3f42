package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * {@link ZeroCalibrationFailedException} is thrown, when a zero calibration
 * could not be carried out by a given device.
 * 
 *
 */
public class ZeroCalibrationFailedException extends ResourceException {

	/**
	 * Fixed so that serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor mirrors the matching ResourceException constructor.
	 */
	public ZeroCalibrationFailedException() {
		super();
	}

	public ZeroCalibrationFailedException(final String message) {
		super(message);
	}

	public ZeroCalibrationFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ZeroCalibrationFailedException(final Throwable cause) {
		super(cause);
	}

}
