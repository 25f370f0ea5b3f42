/*
 * Holds the calibration settings of a monitor that has a fourth backlight sensor, on top of what
 * CalibrationSetting already stores. The sensor-4 settings live in one field that the getter fills
 * on first read with a default built from a luminance of 600, unless the setter has already
 * supplied a value.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * Calibration settings for high resolution LCD monitors with a fourth backlight sensor.
 */
@Entity
public class HiresLcdCalibrationSetting extends CalibrationSetting implements BacklightSensor4MonitorCalibrationSetting {
	private static final long serialVersionUID = 1L;

	private BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting;

	public HiresLcdCalibrationSetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

	/**
	 * Default constructor for hibernate.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	protected HiresLcdCalibrationSetting() {
	    super();
	}

	@Override
	@Embedded
	@AttributeOverrides({
		// Maps the embedded sensitivity bounds and the enabled flag of the sensor-4 settings onto
		// columns prefixed BL_SENSOR4_.
		@AttributeOverride(name = "maximumAllowedSensitivityValue", column = @Column(name = "BL_SENSOR4_MAXIMUM_ALLOWED_SENSITIVITY")),
		@AttributeOverride(name = "minimumAllowedSensitivityValue", column = @Column(name = "BL_SENSOR4_MINIMUM_ALLOWED_SENSITIVITY")),
		@AttributeOverride(name = "calibrationEnabled", column = @Column(name = "BL_SENSOR4_CALIBRATION_ENABLED"))
	})
	@javax.persistence.Transient
	public BacklightSensor4CalibrationSetting getBacklightSensor4CalibrationSetting() {
	    // A null field, as after the Hibernate constructor or a setter call with null, is replaced
	    // here, so this getter never returns null.
	    if (backlightSensor4CalibrationSetting == null) {
	        backlightSensor4CalibrationSetting = new BacklightSensor4CalibrationSetting(new LuminanceValue(600d));
	    }
		return backlightSensor4CalibrationSetting;
	}

	@Override
	public void setBacklightSensor4CalibrationSetting(final BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting) {
		// Accepts null; the next get call then puts back the 600 default.
		this.backlightSensor4CalibrationSetting = backlightSensor4CalibrationSetting;
	}
}
