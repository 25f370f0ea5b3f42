/*
 * Calibration setting entity for one monitor device that adds no fields or behaviour of its own
 * beyond CalibrationSetting.
 */
package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;

@Entity
public class NanaoCalibrationSetting extends CalibrationSetting {
	private static final long serialVersionUID = 1L;

	public NanaoCalibrationSetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

	/**
	 * Default constructor for hibernate.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	protected NanaoCalibrationSetting() {
	    super();
	}

}
