/*
 * Checked exception that carries a Reason code along with the usual optional message and cause.
 * Every constructor takes the Reason first and stores it unchanged, so getReason returns whatever
 * the thrower passed, null included.
 */
package com.garrolor.radics5.egdCalibration;

public class CalibrationException extends Exception {

	/**
	 * EgdCalibration uses ERROR_EGD_SPECIFIC both for unsupported monitor types and for unexpected
	 * failures, with the detail held in an EgdCalibrationException cause.
	 */
	public enum Reason {
		ERROR_KNA_SPECIFIC, ERROR_EGD_SPECIFIC, ERROR_FILELOADING, ERROR_USERDEFINEDFUNCTION_LOADING, ERROR_USERDEFINEDFUNCTION_FORMAT,
		ERROR_PRESENCE, ERROR_NO_PRESENCE_SENSOR, ERROR_INVALID_TEMPERATURE, ERROR_UNKNOWN, USERCANCEL
	}

	private static final long serialVersionUID = 1L;
	private Reason reason;


	public CalibrationException(Reason errorCode) {
		super();
		this.reason = errorCode;
	}



	public CalibrationException(Reason errorCode, String message) {
		super(message);
		this.reason = errorCode;
	}



	public CalibrationException(Reason errorCode, Throwable cause) {
		super(cause);
		this.reason = errorCode;
	}



	public CalibrationException(Reason errorCode, String message, Throwable cause) {
		super(message, cause);
		this.reason = errorCode;
	}



	public Reason getReason() {
		return reason;
	}
}
