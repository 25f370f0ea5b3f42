/*
 * Chooses the sub-jobs for restoring a HiresLCD monitor from the restore mode in the setting. The
 * choices are a factory reset plus luminance correction, a firmware-default reset, or a full
 * restore of registers, general-purpose data, luminance correction and LUTs. For a GX1030 monitor,
 * a LUT tag write job is added after whichever mode was chosen. Results from the register and LUT
 * jobs are passed into the action's quality data through result listeners, and every job reports
 * through the action's progress support.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestoreHiResBackupSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.quality.monitorBackup.JobLoadHiResGeneralPurposeData;
import com.garrolor.dt.quality.monitorBackup.JobLoadLuts;
import com.garrolor.dt.quality.monitorBackup.JobLoadRegisters;
import com.garrolor.dt.quality.monitorBackup.JobResetHiResToFirmwareDefaults;
import com.garrolor.dt.quality.monitorBackup.JobResetHiresToFactoryDefault;
import com.garrolor.dt.quality.monitorBackup.JobRestoreLuminanceCorrection;
import com.garrolor.dt.quality.monitorBackup.JobWriteLutTagsToMonitor;

import java.util.Collection;
import java.util.List;

public class RestoreHiResBackupAction
        extends AbstractRestoreMonitorBackupActionForTedori<HiresLCD, EizoDtLcdBackupData, RestoreHiResBackupSetting> {

	public RestoreHiResBackupAction(Monitor monitor
	                                ,  EizoDtLcdBackupData monitorBackupData
	                                ,  RestoreHiResBackupSetting qualitySetting
	                                  , ResultListener<RestoreMonitorBackupActionResultData> resultListener
	                                  , ProgressListener... progressListeners) throws ResourceException, NullPointerException
	{
		// The cast runs before the assert, so a monitor that is not a HiresLCD fails here with
		// ClassCastException whether or not assertions are enabled.
		super( (HiresLCD)monitor, monitorBackupData, qualitySetting, resultListener, progressListeners);
		assert monitor instanceof HiresLCD;
	}

	@Override
	protected final void initActionSubJobs() throws ResourceException {	
		
		switch(getQualitySetting().getRestoreMode()){
		
		case RESET_TO_FACTORY_DEFAULT:{
			// The factory reset is paired with a luminance correction that is given the action's
			// pattern generator.
			addSubJob(new JobResetHiresToFactoryDefault(getMonitor(), getProgressSupport().asProgressListener()));
			addSubJob(new JobRestoreLuminanceCorrection(getMonitor(), getPatternGenerator(), getProgressSupport().asProgressListener()));
			break;
		}
		case RESET_TO_FIRMWARE_DEFAULT:{
			addSubJob(new JobResetHiResToFirmwareDefaults(getMonitor(), getProgressSupport().asProgressListener()));
			break;
		}
			case RESTORE_DATA:
				initJobRestoreData();
				break;
			
			default:
				// With assertions disabled, an unknown mode adds no restore job, but the GX1030
				// tag job below can still be added.
				assert false : "job not supported";
				break;
		}
		
		// Checked after every mode, including the default case.
		if(getMonitor() instanceof GX1030){
			addSubJob(new JobWriteLutTagsToMonitor<>((GX1030) getMonitor(), null));
		}

	}

	private void initJobRestoreData() throws NullPointerException, ResourceException {

		// MONITOR_CONTROL_BITS is added to the list the setting returns, and the register job
		// below fetches the list from the setting again rather than using this local.
		List<RegisterIdent> exclusionList = this.getQualitySetting().getRestoreExclusionList();
		exclusionList.add(RegisterIdent.MONITOR_CONTROL_BITS);

		addSubJob(new JobLoadRegisters(getMonitorBackupData().getRegisterValueMap(),
				this.getQualitySetting().getRestoreExclusionList(),
				getMonitor(),
				new ResultListener<RegisterValueMap>() {
					@Override
					public void applyResult(RegisterValueMap result) throws Exception {
						// Registers that the load job reports back are stored in the action's
						// quality data as not restored.
						getQualityData().setNotRestoredRegisters(result);
					}
				},
				this.getProgressSupport().asProgressListener()));

		addSubJob(new JobLoadHiResGeneralPurposeData(getMonitorBackupData().getGeneralPurposeRawData(), getMonitor(), this.getProgressSupport().asProgressListener()));
		
		// Unlike the factory-reset path, this luminance correction receives a null pattern
		// generator.
		addSubJob(new JobRestoreLuminanceCorrection(getMonitor(), null, this.getProgressSupport().asProgressListener()));
		
		addSubJob(new JobLoadLuts<>(getMonitorBackupData().getMonitorBackupLutDataList()
									    , getMonitor()   
			                            , new  ResultListener<Collection<String>>() {
			    							@Override
			    							public void applyResult(Collection<String> failedLUTNames) throws Exception {
							                	// Names of LUTs that failed to load become error
							                	// strings in the quality data.
							                	getQualityData().addErrorStrings(failedLUTNames);
			    							}
			                            }
			                            , this.getProgressSupport().asProgressListener()));
	}
}
