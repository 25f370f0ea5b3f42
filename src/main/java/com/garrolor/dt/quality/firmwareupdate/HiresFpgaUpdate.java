/*
 * Runs a hires FPGA update as a firmware-update job with four sub-jobs added in order. First it
 * reads the current version string into the quality data as the previous version. Then it backs up
 * the monitor configuration and writes the backup to the database. Next it flashes the FPGA
 * package named in the setting. Finally it reads the version string again and stores it as the
 * upgraded version. An optional SWT shell and rectangle are passed through to the flash job; the
 * shorter constructor leaves both null.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaUpdateSetting;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.monitorBackup.CreateHiResBackupAction;
import com.garrolor.dt.quality.monitorBackup.JobGetHiresVersionStrings;

import java.awt.Rectangle;

import org.eclipse.swt.widgets.Shell;

public class HiresFpgaUpdate extends AbstractFirmwareUpdate<HiresLCD, HiresFpgaUpdateData, HiresFpgaUpdateSetting> {
	/**
	 * Created during field initialization, after the base constructor has run. Both version-string
	 * jobs and the flash job share it, while the backup job gets a listener of its own.
	 */
	private final ProgressListener progressListener = getProgressSupport().asProgressListener();
	/**
	 * Null when the shorter constructor is used; passed unchanged to the FPGA flash job together
	 * with the rectangle.
	 */
	private final Shell shell;
	private final Rectangle rectangle;
	
	public HiresFpgaUpdate(final HiresLCD eDtLcd,
		                    final PatternGenerator patternGenerator,
		                    final HiresFpgaUpdateSetting hiresUpdateSetting,
		                    final Shell shell,
		                    final Rectangle rectangle,
		                    final ResultListener<HiresFpgaUpdateData> resultListener,
		                    final ProgressListener... resultListeners) throws ResourceException {
		super(eDtLcd, patternGenerator, null, hiresUpdateSetting, resultListener, resultListeners);
		this.shell = shell;
		this.rectangle = rectangle;
	}
	
	public HiresFpgaUpdate(final HiresLCD eDtLcd,
	                    final PatternGenerator patternGenerator,
	                    final HiresFpgaUpdateSetting hiresUpdateSetting,
	                    final ResultListener<HiresFpgaUpdateData> resultListener,
	                    final ProgressListener... resultListeners) throws ResourceException {
		super(eDtLcd, patternGenerator, null, hiresUpdateSetting, resultListener, resultListeners);
		this.shell = null;
		this.rectangle = null;
	}
	
	@Override
	protected final HiresFpgaUpdateData createQualityData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
		return new HiresFpgaUpdateData(monitorInfo, measurementDeviceInfo);
	}
	
	/**
	 * The backup-sector flag and the firmware package for the flash job are read from the setting
	 * when this method runs, not when the flash job executes.
	 */
	@Override
	protected final void initActionSubJobs() throws ResourceException {
		final HiresLCD hiresLcd = this.getMonitor();
		
		// Get previous firmware version
		addSubJob(new JobGetHiresVersionStrings(hiresLcd,
	                                            this,
	                                            new ResultListener<String>() {
						                                public void applyResult(final String firmwareVersionString) {
						                                	// Records the version string read before the flash
						                                	// as the previous version, so the quality data holds
						                                	// both versions once the last sub-job has run.
						                                	HiresFpgaUpdate.this.getQualityData().setPreviousFirmwareVersion(firmwareVersionString);
						                                }
	                                            },
	                                            progressListener));
		
		// CreateHiResBackup
		addSubJob(new CreateHiResBackupAction(hiresLcd, new CreateMonitorBackupSetting(hiresLcd.getDeviceId()),
											  new ResultListener<EizoDtLcdBackupData>() {
													public void applyResult(final EizoDtLcdBackupData result) { 
														// Only persists the backup; unlike the version
														// listeners, it does not touch the quality data.
														HiresFpgaUpdate.this.writeMonitorBackupToDatabase(result);
													}
											  },
			                                  getProgressSupport().asProgressListener()));
		
		// FlashHiresFirmware
		addSubJob(new JobFlashHiresFpga(hiresLcd, getPatternGenerator(), getQualitySetting().getWritingToBackupSectorEnabled(),
										getQualitySetting().getFirmwarePackage(), this.shell, this.rectangle, progressListener));
		
		// Get upgraded firmware version
		addSubJob(new JobGetHiresVersionStrings(hiresLcd,
	                                            this,
	                                            new ResultListener<String>() {
						                                public void applyResult(final String firmwareVersionString)throws Exception {
						                                	// Performs the same version read as the first
						                                	// sub-job but stores the result as the upgraded
						                                	// version. This listener alone declares throws
						                                	// Exception.
						                                	HiresFpgaUpdate.this.getQualityData().setUpgradedFirmwareVersion(firmwareVersionString);
						                                }
	                                            },
	                                            progressListener));
	}
}
