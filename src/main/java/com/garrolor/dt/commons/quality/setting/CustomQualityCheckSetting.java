/*
 * Defines a quality-check setting whose four overridden flags always return true. The getters are
 * final and read no field, so no stored value or subclass can turn these measurements off, and
 * marking them Transient keeps them out of the mapping. Construction only passes the device id up
 * to QualityCheckSetting.
 */
package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class CustomQualityCheckSetting extends QualityCheckSetting {

	private static final long serialVersionUID = 1L;

	public CustomQualityCheckSetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

	@Deprecated
	protected CustomQualityCheckSetting() {}

	/**
	 * @return 測定する場合は true
	 */
	@Override
	@Transient
	public final boolean isBacklightSensorValueMeasurementEnabled() {
		return true;
	}

	@Override
	@Transient
	public final boolean isChangingEnabledMeasurementsAllowed() {
		return true;
	}

	/**
	 * @return 有効にする場合は true
	 */
	@Override
	@Transient
	public final boolean isInternalCalibrationSensorMeasurementEnabled() {
		return true;
	}

	@Override
	@Transient
	public final boolean isResponseFunctionMeasurementEnabled() {
		return true;
	}
}
