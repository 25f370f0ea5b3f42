/*
 * Checked exception with a Reason and an optional untyped sub-code. EgdCalibration uses
 * UNSUPPORTED_MODEL when no calibration class fits the monitor and UNKNOWN to wrap unexpected
 * exceptions. Constructors that take no sub-code leave it null.
 */
package com.garrolor.radics5.egdCalibration;

public class EgdCalibrationException extends Exception {

	public enum Reason { UNSUPPORTED_MODEL, UNKNOWN }

	private static final long serialVersionUID = 1L;
	private Reason reason;
	private Object subCode;

	public EgdCalibrationException(Reason errorCode, Object subCode, Throwable cause) {
		super(cause);
		this.reason = errorCode;
		this.subCode = subCode;
	}



	public EgdCalibrationException(Reason errorCode, Throwable cause) {
		super(cause);
		this.reason = errorCode;
	}



	public EgdCalibrationException(Reason errorCode) {
		super();
		this.reason = errorCode;
	}



	public EgdCalibrationException(Reason errorCode, Object subCode)
	{
		super();
		this.reason = errorCode;
		this.subCode = subCode;
	}



	/**
	 * Returns the Reason passed to the constructor, under the name getErrorCode rather than
	 * getReason.
	 */
	public Reason getErrorCode() {
		return reason;
	}



	public Object getSubCode(){
		return subCode;
	}
}
