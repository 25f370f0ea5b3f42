package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.patgen.api.PatternGenerator;

/**
 * Binary-searches the whole register range through the callback, then steps the value down until
 * the callback result no longer exceeds ePotMax or the register's minimum value is reached.
 * Finally it calls prog() on the register and
 * returns the chosen value.
 */
public class JobFindRegisterValueForEpotMax extends AbstractQualityJob<Monitor, Integer>
{
  private final BinarySearchCallback<Integer> callback;
  private final int ePotMax;
  private final NumberRegister ePotRegister;

  /**
   * @param ePotMax maximum epot value
   * @param ePotRegister epot register to check
   * @param callback callback
   * @param monitor monitor
   * @param patternGenerator pattern generator
   * @param progressListeners optional listeners
   */
  public JobFindRegisterValueForEpotMax(	int ePotMax,
                                       		NumberRegister ePotRegister,
                                       		BinarySearchCallback<Integer> callback,
                                       		Monitor monitor,
                                       		PatternGenerator patternGenerator,
                                       		ProgressListener... progressListeners)
  {
    super(monitor, patternGenerator, null, null, progressListeners);
    this.ePotRegister = ePotRegister;
    this.callback = callback;
    this.ePotMax = ePotMax;
  }

  @Override
  protected final Integer doCall0() throws Exception
  {
	int value;
    final BinarySearchInteger ePotSearch = new BinarySearchInteger(
      this.getCallback());
    // Search bounds are the register's own minimum and maximum.
    value = ePotSearch.search(
      this.getEPotRegister().getMinValue().intValue(),
      this.getEPotRegister().getMaxValue().intValue(), getProgressSupport()
          .asProgressListener());
    // The found value is applied through the callback before its result is read.
    getCallback().setValue(value);

    double resultValue = this.getCallback().getResultValue();
    // step down until the sensor value no longer exceeds the maximum or the register minimum is reached
    while (resultValue > this.getEPotMax()
        && value > this.getEPotRegister().getMinValue().intValue())
    {
      LogHelper.debug(this, "SensorValue [%s] > %s, decrementing!",
        resultValue, this.getEPotMax());
      value--;
      this.getCallback().setValue(value);
      resultValue = this.getCallback().getResultValue();
    }

    // Runs only after the final value has been applied through the callback.
    this.getEPotRegister().prog();
    return value;
  }

  @Override
  protected final void initSubJobs() throws ResourceException
  {
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds()
      throws ResourceException
  {
    return 20;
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
  public final void cleanUp(boolean abnormalTermination) throws Exception
  {
  }

  private BinarySearchCallback<Integer> getCallback()
  {
    return callback;
  }

  private long getEPotMax()
  {
    return ePotMax;
  }

  private NumberRegister getEPotRegister()
  {
    return ePotRegister;
  }
}
