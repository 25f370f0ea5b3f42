/*
 * Quality setting entity that carries one backlight sensor calibration setting. That setting is
 * created with a LuminanceValue of 300 on first read and kept in the field.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * Configures how calibration shall behave/be executed.
 * <br /><br />
 * Also see super documentation!
 * 
 */
@Entity 
public class SeparateBacklightSensorCalibrationSetting extends QualitySetting implements BacklightSensor4MonitorCalibrationSetting {
	private static final long serialVersionUID = 1L;
	private BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting;
	
	public SeparateBacklightSensorCalibrationSetting(String monitorDeviceId) {
		super(monitorDeviceId);
	}
	
	/** @internal */
	@Deprecated
	protected SeparateBacklightSensorCalibrationSetting() {
		// Passes a null device id; QualitySetting still fills class and host into the key.
		this(null);		
	}


	@Override
	@Embedded
	@javax.persistence.Transient
	public BacklightSensor4CalibrationSetting getBacklightSensor4CalibrationSetting() {
		// A null field, whether unset or cleared through the setter, is replaced by the default
		// and kept, so this getter never returns null.
		if ( this.backlightSensor4CalibrationSetting == null ) {
			this.backlightSensor4CalibrationSetting = new BacklightSensor4CalibrationSetting(new LuminanceValue(300D));
		}
		return this.backlightSensor4CalibrationSetting;
	}
	
	@Override
	public void setBacklightSensor4CalibrationSetting(BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting) {
		this.backlightSensor4CalibrationSetting = backlightSensor4CalibrationSetting;
	}

	
	@Override
	public final boolean valueEquals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final SeparateBacklightSensorCalibrationSetting other = (SeparateBacklightSensorCalibrationSetting) obj;
		// Compares the raw field with equals, so an instance whose getter was never called (null)
		// is not value-equal to one holding the default. Instances of different concrete classes
		// never compare equal.
		if ( backlightSensor4CalibrationSetting == null ) {
			if ( other.backlightSensor4CalibrationSetting != null ) {
				return false;
			}
		} else if ( !backlightSensor4CalibrationSetting.equals(other.backlightSensor4CalibrationSetting) ) {
			return false;
		}
		return true;
	}
}
