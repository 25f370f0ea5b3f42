package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * This class holds all data that are related to a single data sampling
 * performed by the backlight sensor in order to calibrate the latter one.
 *
 */
@Embeddable
public class BacklightSensor4CalibrationData implements Serializable,
		Cloneable, Externalizable {

	/** Data holder for invalid instances */
	private static final BacklightSensor4CalibrationData INVALID_DATA = new BacklightSensor4CalibrationData(
			Long.valueOf(0), 0.0d, Long.valueOf(0), Long.valueOf(0),
			Long.valueOf(0));

	/**
	 * Written first by writeExternal and checked first by readExternal.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Convenience method to create an invalid instance for later use.
	 *
	 * @return a data instance that does not contain any valid values
	 */
	public static final BacklightSensor4CalibrationData createInvalidData() {

		// Returns a copy, so setters on the result cannot change the shared sentinel that isValid
		// compares against. The sentinel holds 0 in all five fields, and an instance counts as
		// invalid only when every field equals it. An instance from the no-argument constructor
		// has all fields null, so it is reported as valid.
		return INVALID_DATA.clone();
	}

	/** Value set via display command to control the backlight */
	private Long backlightControlValue;

	/** Value for desired backlight setpoint on backlight sensor in candelas */
	private Double backlightSensorLuminanceSetPointCandelas;

	/** Value that sets the sensitivity on the backlight sensor */
	private Long backlightSensorSensitivityValue;

	/** Response value of the backlight sensor */
	private Long backlightSensorValue;

	/** Value that sets the sensitivity on the internal calibration sensor */
	private Long internalCalibrationSensorSensitivityValue;

	/**
	 * This constructor is required because the {@link Externalizable}
	 * interface requires a empty constructor. Do not use this constructor for
	 * other purposes!!
	 */
	public BacklightSensor4CalibrationData() {
		// do not call
	}

	/**
	 * The constructor with arguments is hidden for this class; it is only used
	 * to build the invalid data instance, which is handed out as a clone.
	 *
	 * @param backlightControlValue
	 *            the value set to control the backlight
	 * @param backlightSensorLuminanceSetPoint
	 *            the desired backlight level in candelas
	 * @param backlightSensorSensitivityValue
	 *            the value setting the sensitivity of the backlight sensor
	 * @param backlightSensorValue
	 *            the value provided by the backlight sensor
	 * @param internalCalibrationSensorSensitivityValue
	 *            the value setting the sensitivity of the internal calibration
	 *            sensor
	 */
	private BacklightSensor4CalibrationData(
			Long backlightControlValue,
			Double backlightSensorLuminanceSetPoint,
			Long backlightSensorSensitivityValue,
			Long backlightSensorValue,
			Long internalCalibrationSensorSensitivityValue) {

		// Only called to build the sentinel; no argument is checked.
		this.backlightControlValue = backlightControlValue;
		this.backlightSensorLuminanceSetPointCandelas = backlightSensorLuminanceSetPoint;
		this.backlightSensorSensitivityValue = backlightSensorSensitivityValue;
		this.backlightSensorValue = backlightSensorValue;
		this.internalCalibrationSensorSensitivityValue = internalCalibrationSensorSensitivityValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final BacklightSensor4CalibrationData clone() {
		try {
			// Object.clone copies the field references. All fields are immutable boxed values, so
			// the copy shares nothing that can change.
			return (BacklightSensor4CalibrationData) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occur, because the class implements Cloneable and its superclass is Object.
			// The catch exists only because the checked exception is declared.
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		BacklightSensor4CalibrationData other = (BacklightSensor4CalibrationData) obj;
		if (backlightControlValue == null) {
			if (other.backlightControlValue != null) {
				return false;
			}
		} else if (!backlightControlValue.equals(other.backlightControlValue)) {
			return false;
		}
		// Double.equals compares bit patterns, so 0.0 and -0.0 differ and NaN equals NaN. An
		// instance with a -0.0 set point and every other field 0 therefore counts as valid.
		if (backlightSensorLuminanceSetPointCandelas == null) {
			if (other.backlightSensorLuminanceSetPointCandelas != null) {
				return false;
			}
		} else if (!backlightSensorLuminanceSetPointCandelas
				.equals(other.backlightSensorLuminanceSetPointCandelas)) {
			return false;
		}
		if (backlightSensorSensitivityValue == null) {
			if (other.backlightSensorSensitivityValue != null) {
				return false;
			}
		} else if (!backlightSensorSensitivityValue
				.equals(other.backlightSensorSensitivityValue)) {
			return false;
		}
		if (backlightSensorValue == null) {
			if (other.backlightSensorValue != null) {
				return false;
			}
		} else if (!backlightSensorValue.equals(other.backlightSensorValue)) {
			return false;
		}
		if (internalCalibrationSensorSensitivityValue == null) {
			if (other.internalCalibrationSensorSensitivityValue != null) {
				return false;
			}
		} else if (!internalCalibrationSensorSensitivityValue
				.equals(other.internalCalibrationSensorSensitivityValue)) {
			return false;
		}
		return true;
	}

	/**
	 * Simple getter
	 *
	 * @return the value set to control the backlight
	 */
	public Long getBacklightControlValue() {
		return backlightControlValue;
	}

	/**
	 * Simple getter
	 *
	 * @return the desired backlight luminance set point on the backlight
	 *         sensor, or null if none is set
	 */
	@Transient
	public final LuminanceValue getBacklightSensorLuminanceSetPoint() {

		// Builds a new LuminanceValue on each call, so changing the result does not change this
		// instance.
		if (getBacklightSensorLuminanceSetPointCandelas() != null) {

			return new LuminanceValue(
					getBacklightSensorLuminanceSetPointCandelas().doubleValue());
		}

		return null;
	}

	/**
	 * Simple getter
	 *
	 * @return the desired backlight luminance set point on the backlight
	 *         sensor in candelas
	 */
	public Double getBacklightSensorLuminanceSetPointCandelas() {
		return backlightSensorLuminanceSetPointCandelas;
	}

	/**
	 * Simple getter
	 *
	 * @return the value that sets the sensitivity on the backlight sensor
	 */
	public Long getBacklightSensorSensitivityValue() {
		return backlightSensorSensitivityValue;
	}

	/**
	 * Return the response value of the backlight sensor.
	 *
	 * @return the response value of the backlight sensor
	 */
	public Long getBacklightSensorValue() {
		return backlightSensorValue;
	}

	/**
	 * Simple getter
	 *
	 * @return the value that sets the sensitivity on the internal calibration
	 *         sensor
	 */
	public Long getInternalCalibrationSensorSensitivityValue() {
		return internalCalibrationSensorSensitivityValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Uses the same five fields as equals; change the two methods together.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((backlightControlValue == null) ? 0 : backlightControlValue
						.hashCode());
		result = prime
				* result
				+ ((backlightSensorLuminanceSetPointCandelas == null) ? 0
						: backlightSensorLuminanceSetPointCandelas.hashCode());
		result = prime
				* result
				+ ((backlightSensorSensitivityValue == null) ? 0
						: backlightSensorSensitivityValue.hashCode());
		result = prime
				* result
				+ ((backlightSensorValue == null) ? 0 : backlightSensorValue
						.hashCode());
		result = prime
				* result
				+ ((internalCalibrationSensorSensitivityValue == null) ? 0
						: internalCalibrationSensorSensitivityValue.hashCode());
		return result;
	}

	/**
	 * Simple getter for the validity flag
	 *
	 * @return true if the instance contains valid measurement values
	 */
	@Transient
	public final boolean isValid() {

		// only perform a value comparison with the invalid data instance
		return !this.equals(INVALID_DATA);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// read and check the serial version UID
		ExternalizableWrapper.readAndValidateSerialVersionUID(in,
				BacklightSensor4CalibrationData.serialVersionUID);

		// Must read the five fields in the order writeExternal writes them. Swapping a Long and
		// the Double field fails with ClassCastException. Swapping two Long fields mixes up values
		// without any error.
		this.backlightControlValue = (Long) in.readObject();
		this.backlightSensorLuminanceSetPointCandelas = (Double) in.readObject();
		this.backlightSensorSensitivityValue = (Long) in.readObject();
		this.backlightSensorValue = (Long) in.readObject();
		this.internalCalibrationSensorSensitivityValue = (Long) in.readObject();
	}

	/**
	 * Simple setter
	 *
	 * @param backlightControlValue
	 *            the value set to control the backlight
	 */
	public void setBacklightControlValue(Long backlightControlValue) {
		this.backlightControlValue = backlightControlValue;
	}

	/**
	 * Simple setter; a null argument is ignored.
	 *
	 * @param backlightSensorLuminanceSetPoint
	 *            the desired backlight luminance set point on the backlight
	 *            sensor
	 */
	public final void setBacklightSensorLuminanceSetPoint(
			LuminanceValue backlightSensorLuminanceSetPoint) {

		// A null argument leaves the current set point unchanged. To clear it, pass null to
		// setBacklightSensorLuminanceSetPointCandelas.
		if (backlightSensorLuminanceSetPoint != null) {

			setBacklightSensorLuminanceSetPointCandelas(backlightSensorLuminanceSetPoint
					.getCandelas());
		}
	}

	/**
	 * Simple setter
	 *
	 * @param backlightSensorLuminanceSetPointCandelas
	 *            the desired backlight luminance set point on the backlight
	 *            sensor in candelas
	 */
	public void setBacklightSensorLuminanceSetPointCandelas(Double backlightSensorLuminanceSetPointCandelas) {
		this.backlightSensorLuminanceSetPointCandelas = backlightSensorLuminanceSetPointCandelas;
	}

	/**
	 * Simple setter
	 *
	 * @param backlightSensorSensitivityValue
	 *            the value that sets the sensitivity on the backlight sensor
	 */
	public void setBacklightSensorSensitivityValue(
			Long backlightSensorSensitivityValue) {

		this.backlightSensorSensitivityValue = backlightSensorSensitivityValue;
	}

	/**
	 * Set the response value of the backlight sensor.
	 * @param backlightSensorValue the response value of the backlight sensor
	 */
	public void setBacklightSensorValue(Long backlightSensorValue) {
		this.backlightSensorValue = backlightSensorValue;
	}

	/**
	 * Simple setter
	 *
	 * @param internalCalibrationSensorSensitivityValue the value that sets the sensitivity on the internal
	 *            calibration sensor.
	 */
	public void setInternalCalibrationSensorSensitivityValue(
			Long internalCalibrationSensorSensitivityValue) {

		this.internalCalibrationSensorSensitivityValue = internalCalibrationSensorSensitivityValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// write the serial version UID
		ExternalizableWrapper.writeSerialVersionUID(out,
				BacklightSensor4CalibrationData.serialVersionUID);

		// Null fields are written as null and read back as null.
		out.writeObject(this.backlightControlValue);
		out.writeObject(this.backlightSensorLuminanceSetPointCandelas);
		out.writeObject(this.backlightSensorSensitivityValue);
		out.writeObject(this.backlightSensorValue);
		out.writeObject(this.internalCalibrationSensorSensitivityValue);
	}
}
