/*
 * Writes previously saved general-purpose bytes back into a Generation1 monitor. The raw data is
 * checked for null at construction. doCall0 wraps it in a GeneralPurposeData and hands it to the
 * monitor.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Generation1Monitor;

public class JobLoadGeneration1GeneralPurposeData extends AbstractJobMonitorBackup<Generation1Monitor, Void> {
  
  private final byte[] generalPurposeRawData;
  
  
  
  public JobLoadGeneration1GeneralPurposeData(final byte[] someGeneralPurposeRawData, final Generation1Monitor monitor, final ProgressListener ... progressListeners) throws NullPointerException {
    super(monitor, null, null, progressListeners);
    // Throws NullPointerException for null data, so an instance always holds a byte array.
    Verify.notNull("generalPurposeRawData", someGeneralPurposeRawData);
    
    generalPurposeRawData = someGeneralPurposeRawData;
  }
  
  
  
  public final byte[] getGeneralPurposeRawData() {
    return generalPurposeRawData;
  }

  @Override
  protected final Void doCall0() throws ExtractException, ResourceException {
    if (getGeneralPurposeRawData() == null) {
      return null;
    }
    try {
      // If the write fails with a ResourceException, every LUT on the monitor is erased before the
      // exception is rethrown. A failed restore therefore leaves no LUTs behind.
      getMonitor().writeGeneralPurposeData(new GeneralPurposeData(getGeneralPurposeRawData()));
    } catch (ResourceException e) {
      // clean up
      getMonitor().eraseAllLuts();
      throw e;
    }
    return null;
  }
  
  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 10;
  }
  
  @Override
  protected void initSubJobs() {
  }
}
