/*
 * Returns the label of the monitor's firmware version as the job result, passing it to the result
 * listener given to the constructor.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;

public class JobSaveFirmwareVersion extends AbstractJobMonitorBackup<EizoDtMonitor, String> {

  public JobSaveFirmwareVersion(final EizoDtMonitor monitor,
    final ResultListener<String> resultListener,
    final ProgressListener... progressListeners) {

    super(monitor, null, resultListener, progressListeners);
  }

  @Override
  protected final String doCall0() throws ResourceException {
    // This check runs only when JVM assertions are enabled; otherwise a monitor without a firmware
    // component is not caught here.
    assert getMonitor().getVersionProvider().getMonitorComponents().contains(MonitorComponent.FIRMWARE);

    return getMonitor().getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getLabel();
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 1;
  }

  @Override
  protected final void initSubJobs() {
    // no sub jobs so far
  }
}
