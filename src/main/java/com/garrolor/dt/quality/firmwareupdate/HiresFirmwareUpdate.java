package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwareUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwareUpdateSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.monitorBackup.CreateHiResBackupAction;
import com.garrolor.dt.quality.monitorBackup.JobGetHiresVersionStrings;
import com.garrolor.dt.quality.monitorBackup.JobLoadRegisters;
import com.garrolor.dt.quality.monitorBackup.JobSaveRegisters;

/**
 * Firmware update for hires monitors. Sub-jobs are added in this order: read the previous version,
 * back up the configuration (only while the monitor program is active), flash, restore the
 * registers or erase the LUTs, then read the upgraded version.
 */
public class HiresFirmwareUpdate extends AbstractFirmwareUpdate<HiresLCD, HiresFirmwareUpdateData, HiresFirmwareUpdateSetting> {
	private final ProgressListener progressListener = getProgressSupport().asProgressListener();
	/**
	 * Created lazily and then replaced by the backup's register map. It stays empty when no backup
	 * was scheduled. In that case compareRegisters finds nothing to check and the restore passes
	 * on its first attempt.
	 */
	private RegisterValueMap savedRegisterValues;
	/**
	 * A Boolean so that null means "not read yet". It is read once from the settings and cached.
	 */
	private Boolean monitorConfigurationSaveAndRestoreEnabled;
	
	public HiresFirmwareUpdate(final HiresLCD eDtLcd,
	                           final PatternGenerator patternGenerator,
	                           final HiresFirmwareUpdateSetting hiresUpdateSetting,
	                           final ResultListener<HiresFirmwareUpdateData> resultListener,
	                           final ProgressListener... resultListeners) throws ResourceException {
		super(eDtLcd, patternGenerator, null, hiresUpdateSetting, resultListener, resultListeners);
	}
	
	/**
	 * Overridden. Returns empty monitor information if the monitor is currently running on boot program.
	 */	
	@Override
	public final MonitorInfo getMonitorInfo() throws ResourceException {
		HiresProgramSwitchProvider.HiresProgram program;
		
		try {
			// A failure to read the program is treated the same as an active boot program.
			program = this.getMonitor().getActiveProgram();
		} catch (ResourceException e) {
			// in exceptional case, the monitor appears to be still running on boot program, so assume boot program is active
			program = HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM;
		}
		
		// In the boot program, only values taken from the monitor object fill the info. The
		// identifying fields are placeholders and several are null.
		if(program.equals(HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM)) {
			LogHelper.info(this, "BOOT_PROGRAMM is active. Returning empty MonitorInfo object.");
			return new MonitorInfo("n/a (boot program active)", 
					               getMonitor().getDeviceName(),
					               "n/a (boot program active)",
					               getMonitor().getTiming(),
					               "n/a (boot program active)",
					               getMonitor().getManufacturer(),
					               null,
					               null,
					               getMonitor().getMonitorTechnology(),
					               getMonitor().getMonitorColorType(),
					               null,
					               null, 
					               LuminanceCorrectionState.DISABLED);
		} else {
			return super.getMonitorInfo();
		}
	}
	
	@Override
	protected final HiresFirmwareUpdateData createQualityData(final MonitorInfo monitorInfo,
	                                                    final MeasurementDeviceInfo measurementDeviceInfo) {
		return new HiresFirmwareUpdateData(monitorInfo, measurementDeviceInfo);
	}
	
	/**
	 * Overridden. Returns {@link ThermalStabilityState#REACHED} if the monitor currently runs on 
	 * boot program. Monitor access in this case is not allowed, thus we can not read out 
	 * any thermal values and simply state the monitor to be thermally stable. 
	 */
	@Override
	protected final ThermalStabilityState getThermalStabilityState(final HiresLCD monitor) throws ResourceException {
		try {
			// The constant is on the left of equals, so a null program does not throw and falls
			// through to the monitor's own state.
			if(HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM.equals(this.getMonitor().getActiveProgram())) {
				return ThermalStabilityState.REACHED;
			}
		} catch (ResourceException e) {
			// if the active program can not be read, assume the monitor still runs on boot program
			return ThermalStabilityState.REACHED;
		}
	
		// Reached only when the program read above is not the boot program.
		return monitor.getThermalStabilityState();
	}
	
	@Override
	protected final void initActionSubJobs() throws ResourceException {
		// Get previous firmware version
		addSubJob(new JobGetHiresVersionStrings(getMonitor(),
		                                        this,
		                                        new ResultListener<String>() {
					                                public void applyResult(final String firmwareVersionString) {
					                                	HiresFirmwareUpdate.this.getQualityData().setPreviousFirmwareVersion(firmwareVersionString);
					                                }
		                                        },
		                                        getProgressSupport().asProgressListener()));
		
		// HiResBackupAction (save monitor configuration)
		HiresProgramSwitchProvider.HiresProgram program;
		try {
			// The program is checked once, while the job list is built, not when the jobs run.
			program = this.getMonitor().getActiveProgram();
		} catch (ResourceException e) {
			// in exceptional case, the monitor appears to be still running on boot program, so assume boot program is active
			program = HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM;
		}
		
		// Any other program, including the assumed boot program after a read failure, skips the
		// backup. The saved register map then stays empty.
		if(program == HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM) {
			addSubJob(new CreateHiResBackupAction(getMonitor(),
					                              new CreateMonitorBackupSetting(this.getMonitor().getDeviceId()),
					                              new ResultListener<EizoDtLcdBackupData>() {
				                                        public void applyResult(final EizoDtLcdBackupData result) { 
				                                        	// The backup is persisted first. Its register values
				                                        	// then become the reference for the later restore
				                                        	// and comparison.
				                                        	HiresFirmwareUpdate.this.writeMonitorBackupToDatabase(result);
				                                        	HiresFirmwareUpdate.this.getSavedRegisterValues().putAll(result.getRegisterValueMap());
				                                        	HiresFirmwareUpdate.this.setSavedRegisterValues(result.getRegisterValueMap());
				                                        }
					                              },
					                              getProgressSupport().asProgressListener()));
		}
	
		// FlashHiresFirmware
		addSubJob(createFlashJob());
		
		// Restore registers
		
		if(this.isMonitorConfigurationSaveAndRestoreEnabled()) {
			// The restore relies on the register map filled by the backup listener, so it has to
			// come after both the backup and the flash.
			addSubJob(this.createJobRestoreMonitorData());
		} else {
			// Without save and restore, the LUTs are erased instead of being left as the old
			// firmware stored them.
			addSubJob(this.createJobEraseLuts());
		}
		
		// Get upgraded firmware version
		addSubJob(new JobGetHiresVersionStrings(getMonitor(),
		                                        this,
		                                        new ResultListener<String>() {
											        public void applyResult(final String firmwareVersionString) {
											        	HiresFirmwareUpdate.this.getQualityData().setUpgradedFirmwareVersion(firmwareVersionString);
											        }
		                                        },
		                                        getProgressSupport().asProgressListener()));
		
	}
	
	private JobFlashHiresFirmware createFlashJob() {
		return new JobFlashHiresFirmware(getMonitor(), getPatternGenerator(),
										 getQualitySetting().getFirmwarePackage(),
										 null, null,
										 progressListener);
	}
	
	private QualityJob<HiresLCD, Void> createJobEraseLuts() {
		// Erases the LUTs in a single step. It needs neither the pattern generator nor a
		// measurement device, and it has no sub-jobs and nothing to clean up.
		return new AbstractQualityJob<HiresLCD, Void>(getMonitor(), getPatternGenerator(), null, null) {
			@Override
			protected final Void doCall0() throws ResourceException {			
				// clear all loaded LUTs
				LutAccessHelper.eraseAllLuts(this.getMonitor());
				return null;
			}
			
			@Override
			protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
				// worst case magic value
				return 3;
			}
			
			@Override
			protected void initSubJobs() throws ResourceException {
			}
			
			@Override
			public void cleanUp(final boolean abnormalTermination) {
			}			

			@Override
			public boolean isPatternGeneratorRequiredByThisCallable() {
				return false;
			}
			
			@Override
			public boolean isMeasurementDeviceRequiredByThisCallable() {
				return false;
			}
		};
	}
	
	private QualityJob<HiresLCD, Void> createJobRestoreMonitorData() {
		return new AbstractQualityJob<HiresLCD, Void>(getMonitor(), getPatternGenerator(),
		                                              null, null,
		                                              getProgressSupport().asProgressListener()) {
			private JobLoadRegisters jobLoadRegisters;
			private JobSaveRegisters jobSaveRegisters;
			private RegisterValueMap restoredRegisterMap;
			
			/**
			 * Loads the saved registers into the monitor, switches to boot program and back to monitor program, 
			 * reads the registers back and checks if they were restored. If registers were not successfully 
			 * restored, the restore process will be repeated. 
			 */
			@Override
			protected final Void doCall0() throws Exception {
				// The pre-increment means the loop body runs only for counter 1 and 2, so there
				// are at most two attempts. On exit counter is 3, which is the value the exception
				// message reports.
				int counter = 0;
				
				while(++counter < 3) {
					// load saved registers into the monitor
					this.getJobLoadRegisters().call();
				
					// make sure monitor program is loaded
					getMonitor().switchProgram(HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM);
					// Registers are read back only after the round trip through the boot program.
					// The comparison therefore sees the values the monitor program holds after it
					// has started again.
					getMonitor().switchProgram(HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM);
					
					// save registers
					this.getJobSaveRegisters().call();
					// compare if restored values are equal to saved values
					if(this.compareRegisters() == true) {
						// break when register values have been restored successfully
						return null;
					}
					
					LogHelper.error(this, "Restored register values where not contained in the monitor on the %s try!", counter);
				}
				
				// if register values have not been restored successfully after counter tries				
				throw new ResourceException("Restoring registers was not successful after " + counter + "tries!");
			}
			
			@Override
			protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
				// worst case magic value
				return 3;
			}
			
			@Override
			protected void initSubJobs() throws ResourceException {
			}
			
			/**
			 * Compares saved register values against restored register values. 
			 * 
			 * @return true, if all values were successfully restored, false otherwise.
			 */
			private boolean compareRegisters() {
				// Only these registers decide success. Other saved registers are loaded and read
				// back but are not checked.
				RegisterIdent[] registersToBeCompared = new RegisterIdent[] {
																	// all LUT register related registers 
						                                            RegisterIdent.SERIAL_NUMBER,
					                                                RegisterIdent.LUT_SELECTOR,
																	RegisterIdent.LUT_POSITION0,
					                                                RegisterIdent.LUT_POSITION1,
					                                                RegisterIdent.LUT_POSITION2,
					                                                RegisterIdent.LUT_POSITION3,
																	RegisterIdent.LUT_POSITION4,
																	RegisterIdent.HW_VARIANT,
																	RegisterIdent.TEMPERATURE_THRESHOLD,
					                                                RegisterIdent.BACKLIGHT_CONTROL_INTERVAL,
					                                                RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY
				};
				
				// compare all saved register values against restored register values
				for(final RegisterIdent registerIdent : registersToBeCompared) {
					// A register missing from the saved map gives null and is skipped. An empty
					// saved map therefore always compares as restored.
					final RegisterValue<?> savedVal = HiresFirmwareUpdate.this.getSavedRegisterValues().get(registerIdent);
					// Set by the JobSaveRegisters listener when the read-back runs in doCall0.
					final RegisterValue<?> restoredVal = this.restoredRegisterMap.get(registerIdent);
					// if any register values do not match, registers could not be restored	
					if(savedVal != null && savedVal.equals(restoredVal) == false) {
						
						LogHelper.error(this, "Register restore failed. Saved: %s, Restored: %s", savedVal, restoredVal);
						// returning false
						return false;
					}
				}
				// if all registers where restored, return true
				return true;
			}
			
			/**
			 * If it not already exists, this method creates a new {@link JobSaveRegisters} object. 
			 * 
			 * @return {@link JobSaveRegisters} object
			 * @throws ResourceException 
			 */
			public JobSaveRegisters getJobSaveRegisters() throws ResourceException {
				// Created once and reused on every retry. It reads back exactly the keys that are
				// in the saved map at creation time.
				if(this.jobSaveRegisters == null) {
					this.jobSaveRegisters = new JobSaveRegisters(this.getMonitor(),
							                                    HiresFirmwareUpdate.this.getSavedRegisterValues().keySet(),
							                                    null,
							                                    new ResultListener<RegisterValueMap>() {
																        public void applyResult(final RegisterValueMap result) {
																        	// Each attempt overwrites the result of the previous
																        	// one.
																        	restoredRegisterMap = result; 
																		}
							                                        },
							                                    getProgressSupport().asProgressListener());
				}
				return this.jobSaveRegisters;
			}
			
			/**
			 * If it not already exists, this method creates a new {@link JobLoadRegisters} object. 
			 * 
			 * @return {@link JobLoadRegisters} object
			 */
			private JobLoadRegisters getJobLoadRegisters() {		
				if(this.jobLoadRegisters == null) {
					// Reused on every retry, and it always loads the same saved map instance.
					this.jobLoadRegisters = new JobLoadRegisters(HiresFirmwareUpdate.this.getSavedRegisterValues(), 
							                                     null, 
							                                     this.getMonitor(),
							                                     null, 
							                                     this.getProgressSupport().asProgressListener());
				}
				return this.jobLoadRegisters;
			}
			
			@Override
			public void cleanUp(final boolean abnormalTermination) {
			}

			@Override
			public boolean isPatternGeneratorRequiredByThisCallable() {
				return false;
			}
			
			@Override
			public boolean isMeasurementDeviceRequiredByThisCallable() {
				return false;
			}
		
		};
	}
	
	/**
	 * Never returns null. The backup listener may later replace the instance.
	 */
	private RegisterValueMap getSavedRegisterValues() {
		if(this.savedRegisterValues == null) {
			this.savedRegisterValues = new RegisterValueMap();
		}
		
		return this.savedRegisterValues;
	}
	
	private boolean isMonitorConfigurationSaveAndRestoreEnabled() {
		if(this.monitorConfigurationSaveAndRestoreEnabled == null) {
			this.monitorConfigurationSaveAndRestoreEnabled = this.getQualitySetting().isMonitorConfigurationSaveAndRestoreEnabled();
			// The warning is logged only once, because the value is cached after the first read.
			if(this.monitorConfigurationSaveAndRestoreEnabled == false){
				LogHelper.warn(this, "Performing firmware update without restoration of the monitor's registers!");
			}
		}
		
		return this.monitorConfigurationSaveAndRestoreEnabled;
	}
	
	private void setSavedRegisterValues(RegisterValueMap savedRegisterValues) {
		this.savedRegisterValues = savedRegisterValues;
	}
}
