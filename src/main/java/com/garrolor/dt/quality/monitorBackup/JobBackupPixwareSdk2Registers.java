/*
 * Reads a fixed set of monitor registers from a PixwareSdk2 monitor and returns their values as a
 * RegisterValueMap. The job does no reading itself. It queues one JobSaveRegisters sub-job with
 * the register list from createRegisterIdentsToSave and a filter that drops registers the monitor
 * cannot serve. doCall0 runs that sub-job and returns the map its listener stored in the
 * registerValueMap field.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.Collection;
import java.util.HashSet;

public class JobBackupPixwareSdk2Registers extends AbstractJobMonitorBackup<PixwareSdk2Monitor, RegisterValueMap> {
    
      // monitor registers
    public static Collection<RegisterIdent> createRegisterIdentsToSave() {
      Collection<RegisterIdent> registerIdentsToSave = new HashSet<RegisterIdent>();
      
      registerIdentsToSave.add(RegisterIdent.ADC_BLUE_GAIN);
      registerIdentsToSave.add(RegisterIdent.ADC_BLUE_OFFSET);
      registerIdentsToSave.add(RegisterIdent.ADC_GREEN_GAIN);
      registerIdentsToSave.add(RegisterIdent.ADC_GREEN_OFFSET);
      registerIdentsToSave.add(RegisterIdent.ADC_RED_GAIN);
      registerIdentsToSave.add(RegisterIdent.ADC_RED_OFFSET);
      registerIdentsToSave.add(RegisterIdent.RGB_FREQUENCY);
      registerIdentsToSave.add(RegisterIdent.RGB_PHASE);
      registerIdentsToSave.add(RegisterIdent.SCALE_MODE);
      

      registerIdentsToSave.add(RegisterIdent.DISP_BRIGHT);
      registerIdentsToSave.add(RegisterIdent.DISP_CONT);
      registerIdentsToSave.add(RegisterIdent.BRIGHTNESS);
      registerIdentsToSave.add(RegisterIdent.CONTRAST);
      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_BRIGHTNESS);
      registerIdentsToSave.add(RegisterIdent.DPMS);
      
      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_MIN_VALUE);
      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_MAX_VALUE);
      registerIdentsToSave.add(RegisterIdent.AMBIENTLIGHT_CORRECTION);
      
      registerIdentsToSave.add(RegisterIdent.UNIT_ON_TIME_MIN);
      registerIdentsToSave.add(RegisterIdent.WORKING_HOURS);
      registerIdentsToSave.add(RegisterIdent.LIGHT_ON_TIME_MIN);
      registerIdentsToSave.add(RegisterIdent.LIGHT_ON_TIME_HOURS);
      
      registerIdentsToSave.add(RegisterIdent.BLUE_SCREEN);
      
      registerIdentsToSave.add(RegisterIdent.REDTEMP);
      registerIdentsToSave.add(RegisterIdent.GREENTEMP);
      registerIdentsToSave.add(RegisterIdent.BLUETEMP);
      
      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY);
      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM);

      registerIdentsToSave.add(RegisterIdent.BACKLIGHT_MAX_CONTROL_VALUE);

      registerIdentsToSave.add(RegisterIdent.CALIB_BACKLIGHT_MIN_VOLTAGE);
      registerIdentsToSave.add(RegisterIdent.CALIB_BACKLIGHT_MAX_VOLTAGE);

      
      return registerIdentsToSave;
    }
    
    /**
     * Set only by the sub-job's result listener. It stays null if the sub-job never delivers a
     * result.
     */
    private RegisterValueMap registerValueMap;
    
    public JobBackupPixwareSdk2Registers(final PixwareSdk2Monitor monitor, final PatternGenerator patternGenerator,
          final ResultListener<RegisterValueMap> resultListener, final ProgressListener... progressListeners) {
      super(monitor, patternGenerator, resultListener, progressListeners);
    }
    
    @Override
    protected final RegisterValueMap doCall0() throws Exception {
      runSubJobs();
      return this.registerValueMap;
    }
    
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
      // Reports zero, so this job adds no time of its own to a running-time estimate.
      return 0;
    }
    
    @Override
    protected final void initSubJobs() throws ResourceException {
      JobSaveRegisters jobSaveRegisters =
            new JobSaveRegisters(getMonitor(), createRegisterIdentsToSave(), new Filter<RegisterIdent>() {
              @Override
              public boolean accept(final RegisterIdent e) {
                try {
                  return JobBackupPixwareSdk2Registers.this.getMonitor().hasRegister(e) && JobBackupPixwareSdk2Registers.this.getMonitor().getRegister(e).isReadable();
                } catch (ResourceException e1) {
                  LogHelper.warn(this, e1, "error communication error occurs .");
                  return false;
                }
              }

            }, new ResultListener<RegisterValueMap>() {
              @Override
              public void applyResult(final RegisterValueMap aResult) throws Exception {
              JobBackupPixwareSdk2Registers.this.registerValueMap = aResult;
              }
            }, getProgressSupport().asProgressListener());
      addSubJob(jobSaveRegisters);
    }

}
