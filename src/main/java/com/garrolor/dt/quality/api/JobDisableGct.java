/*
 * Disables the monitor's GCT through LutAccessHelper in a single step, needing neither a
 * measurement device nor a pattern generator; there is no sub-job and cleanUp restores nothing, so
 * an aborted run leaves the GCT disabled if the call got that far.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;

public class JobDisableGct extends AbstractQualityJob<Monitor, Void>
{

  /**
   * @param monitor monitor
   */
  public JobDisableGct(final Monitor monitor)
  {
    super(monitor, null, null, null);
  }

  @Override
  protected final Void doCall0() throws ResourceException
  {
    LutAccessHelper.disableGct(getMonitor());
    return null;
  }

  @Override
  protected void initSubJobs()
  {
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException
  {
    return 1;
  }

  @Override
  public final boolean isMeasurementDeviceRequiredByThisCallable()
  {
    return false;
  }

  @Override
  public final boolean isPatternGeneratorRequiredByThisCallable()
  {
    return false;
  }

  @Override
  public final void cleanUp(boolean abnormalTermination)
  {
  }

}
