/*
 * Reads the general purpose data from a Generation1 monitor and returns it serialized as a C
 * archive byte array.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Generation1Monitor;

/**
 * read general purpose data from monitor
 */
public class JobSaveGeneration1GeneralPurposeData extends AbstractJobMonitorBackup<Generation1Monitor, byte[]> {

  public JobSaveGeneration1GeneralPurposeData(final Generation1Monitor monitor,
    final ResultListener<byte[]> resultListener,
    final ProgressListener... progressListeners) {

    super(monitor, null, resultListener, progressListeners);
  }

  @Override
  protected final byte[] doCall0() throws ResourceException {
    // The archive is always written in DataVersion.VERSION_2, whatever the monitor returned.
    return getMonitor().readGeneralPurposeData().toCArchive(GeneralPurposeData.DataVersion.VERSION_2).toByteArray();
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 10;
  }

  @Override
  protected void initSubJobs() {
    // no sub jobs so far
  }

}
