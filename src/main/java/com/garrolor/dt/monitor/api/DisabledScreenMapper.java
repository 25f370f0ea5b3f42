package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * A {@link ScreenMapper} for monitors that do not support automapping.
 */
public class DisabledScreenMapper extends AbstractScreenMapper {

  /**
   * @param monitor the {@link Monitor} this {@code DisabledScreenMapper} belongs to.
   */
  public DisabledScreenMapper(Monitor monitor) {
    super(monitor);
  }

  @Override
  protected final void finishAutomapping() throws ResourceException {
    // Every automapping hook throws, so an automapping attempt fails with a ResourceException
    // instead of running with the zero values below.
    throw new ResourceException("this monitor does not support automapping");
  }

  @Override
  protected final long getPatternSwitchingTime() {
    // Zero, as no automapping step here ever completes.
    return 0;
  }

  @Override
  protected final int getRequiredDifference() {
    return 0;
  }

  @Override
  protected final void prepareAutomapping() throws ResourceException {
    throw new ResourceException("-this monitor does not support automapping");
  }

  @Override
  protected final long readIndicatorValue() throws ResourceException {
    throw new ResourceException("this monitor does not support automapping");
  }

}
