/*
 * Runs a hires boot update as a firmware-update job made of two sub-jobs: a backup of the monitor
 * configuration, followed by the firmware flash. The quality data takes its upgraded version from
 * the firmware package in the setting rather than reading it back from the monitor. Backup results
 * are written to the database through the base class.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootUpdateSetting;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.PSDAccess;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.monitorBackup.CreateHiResBackupAction;

public class HiresBootUpdate extends AbstractFirmwareUpdate<HiresLCD, HiresBootUpdateData, HiresBootUpdateSetting> {
	/**
	 * Instance initializers run after the super constructor returns, so getProgressSupport is
	 * already set up here. The flash job reports through this listener, while the backup job gets
	 * a listener of its own.
	 */
	private final ProgressListener progressListener = getProgressSupport().asProgressListener();
	
	public HiresBootUpdate(final HiresLCD eDtLcd,
							final PSDAccess psdAccess,
		                    final PatternGenerator patternGenerator,
		                    final HiresBootUpdateSetting hiresUpdateSetting,
		                    final ResultListener<HiresBootUpdateData> resultListener,
		                    final ProgressListener... resultListeners) throws ResourceException {
		super(eDtLcd, patternGenerator, null, hiresUpdateSetting, resultListener, resultListeners);
	}
	
	@Override
	protected final HiresBootUpdateData createQualityData(final MonitorInfo monitorInfo,
	                                                      final MeasurementDeviceInfo measurementDeviceInfo) {
		final HiresBootUpdateData qData = new HiresBootUpdateData(monitorInfo, measurementDeviceInfo);
		qData.setUpgradedFirmwareVersion(this.getQualitySetting().getFirmwarePackage().getVersion());
		return qData;
	}
	
	/**
	 * The backup is added before the flash, so the current configuration is captured before the
	 * firmware is replaced. The flash job gets the setting's firmware package and null for two
	 * further arguments.
	 */
	@Override
	protected final void initActionSubJobs() throws ResourceException {
		// CreateHiResBackup
		addSubJob(new CreateHiResBackupAction(getMonitor(), 
											  new CreateMonitorBackupSetting(getMonitor().getDeviceId()),
											  new ResultListener<EizoDtLcdBackupData>() {
													// Persists each backup result. Because applyResult
													// declares throws Exception, a failure in the
													// database write propagates to the caller.
													public void applyResult(final EizoDtLcdBackupData result) throws Exception {
														HiresBootUpdate.this.writeMonitorBackupToDatabase(result);
													}
											  },
											  getProgressSupport().asProgressListener()));
		// FlashHiresFirmware
		addSubJob(new JobFlashHiresFirmware(getMonitor(), getPatternGenerator(),
											getQualitySetting().getFirmwarePackage(), null, null,
											progressListener));
	}
}
