/*
 * Picks a job that disables GCT for a monitor. A NanaoLcd gets JobDisableGctNanao with the given
 * LUT calibration settings; any other monitor, including null, gets JobDisableGct, and the
 * settings are ignored.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

public final class CreateJobDisableGctFactory {

	private CreateJobDisableGctFactory() {}
	
	public static final QualityJob<? extends Monitor, ?> createJobDisableGct(Monitor monitor, LutCalibrationSetting... lutCalibrationSetting) {
		if(monitor instanceof NanaoLcd) {
			return new JobDisableGctNanao((NanaoLcd)monitor, lutCalibrationSetting);
		} else {
			return new JobDisableGct(monitor);
		}
	}
	
}
