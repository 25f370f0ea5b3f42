/*
 * Builds a monitor backup for a PixwareSdk2 monitor by queuing sub-jobs that each read one part of
 * the device state and store it in the shared backup data object. The base action creates that
 * object through createQualityData. It then runs the jobs registered in initActionSubJobs. Each
 * job's ResultListener writes its result into getQualityData(), so the jobs fill the firmware
 * version, the optional data-manager strings, the config hex bytes and the register map into the
 * same instance.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;

import java.util.List;

public class CreatePixwareSdk2BackupAction extends AbstractCreateMonitorBackupAction<PixwareSdk2Monitor, PixwareSdk2BackupData> {

  public CreatePixwareSdk2BackupAction(final PixwareSdk2Monitor monitor, final CreateMonitorBackupSetting backupSetting,
      final ResultListener<PixwareSdk2BackupData> resultListener, final ProgressListener... progressListeners) throws ResourceException {
    super(monitor, backupSetting, resultListener, progressListeners);
  }

  @Override
  protected final PixwareSdk2BackupData createQualityData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
    return new PixwareSdk2BackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
  }

  @Override
  protected final void initActionSubJobs() throws ResourceException {
    addSubJob(new JobSaveFirmwareVersion(getMonitor(), new ResultListener<String>() {
      @Override
      public void applyResult(String result) throws Exception {
        getQualityData().setFirmwareVersion(result);
      }
    }, getProgressSupport().asProgressListener()));
    
    // A DataManager is built here only to probe support; when the monitor lacks it, the
    // data-manager string list is never set on the backup data.
    if (new DataManager(getMonitor()).isDataManagerSupported()) {
      addSubJob(new JobSavePixwareSdk2DataManager(getMonitor(), new ResultListener<List<String>>() {
        @Override
        public void applyResult(List<String> result) throws Exception {
          getQualityData().setDataManagerStringList(result);
        }
      }, getProgressSupport().asProgressListener()));
    }
    
    addSubJob(new JobSavePixwareConfigHex(getMonitor(), new ResultListener<byte[]>() {
      @Override
      public void applyResult(byte[] result) throws Exception {
        getQualityData().setConfigHexData(result);
      }
    }, getProgressSupport().asProgressListener()));
    
    // The register job takes no explicit register set here, and the exclusion list comes from the
    // backup setting, so the registers left out are controlled by configuration.
    addSubJob(new JobSaveRegisters(getMonitor(), null, getQualitySetting().getCreateExclusionList(), new ResultListener<RegisterValueMap>() {
      @Override
      public void applyResult(RegisterValueMap result) throws Exception {
        getQualityData().setRegisterValueMap(result);
      }
    }, getProgressSupport().asProgressListener()));
  }
}
