/*
 * Replaces one LUT of a Nanao LCD with a linear GCT and keeps enough state to undo this on
 * failure. The constructor picks the LUT number from the first enabled setting. doCall0 resolves
 * and activates that LUT and saves its contents. If the color temperature register is present, it
 * also saves that value and zeroes it, then writes the linear table. cleanUp uses the saved fields
 * only after abnormal termination, restoring the LUT and color temperature and then reactivating
 * whichever LUT was active when cleanup began.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LinearLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.NoSuchElementException;

public class JobDisableGctNanao extends AbstractQualityJob<NanaoLcd, Void>
{

  private LutIdentifier lutIdentifier;

  private Integer savedColorTemp;

  private Word[][] savedLut;

  private final LutNumber lutNumber;

  /**
   * @param monitor monitor
   * @param lutCalibrationSettings lut settings, the first enabled one is used
   */
  public JobDisableGctNanao(final NanaoLcd monitor, LutCalibrationSetting... lutCalibrationSettings)
  {
    super(monitor, null, null, null);

    Verify.notNull("lutCalibrationSettings", lutCalibrationSettings);
    // With settings A (disabled), B (enabled) and C (enabled), B's LUT number is taken and C is
    // ignored; an empty array or one with none enabled ends in a VerifierException.
    for (LutCalibrationSetting lutSetting : lutCalibrationSettings)
      if (lutSetting.isEnabled())
      {
        lutNumber = lutSetting.getLutNumber();
        return;
      }
    throw new VerifierException("There is no LUT selected for calibration");

  }

  @Override
  protected final Void doCall0() throws IllegalArgumentException, NoSuchElementException,
      ResourceException
  {
    // The enabled setting may itself report a null LUT number, which is caught here before any
    // hardware access.
    if (this.getLutNumber() == null)
      throw new IllegalArgumentException("no LutNumber to select");

    setLutIdentifier(LutAccessHelper.getLutIdentifier(getMonitor(), this.lutNumber));
    if ((this.getLutIdentifier() == null))
      throw new NoSuchElementException("no LutIdentifier to disable");
    // Activation comes first so that readLUT and writeLUT below act on this LUT rather than on
    // whichever one was active.
    this.getLutIdentifier().activate();

    // Saved before any write so cleanUp can put the original table back.
    this.setSavedLut(this.getMonitor().getLutAccess().readLUT());
    if (this.getMonitor().hasRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE))
    {
      NumberRegister register = this.getMonitor().getNumberRegister(
          RegisterIdent.NANAO_COLOR_THEMPERATURE);
      setSavedColorTemp(register.getValue().intValue());
      // The previous value is kept in savedColorTemp, and cleanUp writes it back only when this
      // branch ran.
      register.setValue(0L);
    }

    this.getMonitor().getLutAccess().writeLUT(
        new LinearLookUpTable(this.getMonitor().getGctFormat()).calculateGct());

    return null;
  }

  @Override
  protected final void initSubJobs()
  {
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds()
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
  public final void cleanUp(boolean abnormalTermination) throws ResourceException
  {
    if (abnormalTermination)
    {
      // A failure before readLUT returned leaves savedLut null, so nothing is written back.
      if ((this.getLutIdentifier() != null)
          && (this.getSavedLut() != null))
      {
        // Remembered so that, after the job's LUT is activated and restored, the display ends on
        // the LUT that was active when cleanup began.
        LutIdentifier oldLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
        this.getLutIdentifier().activate();
        getMonitor().getLutAccess().writeLUT(this.getSavedLut());
        if (this.getSavedColorTemp() != null
            && this.getMonitor().hasRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE))
        {
          this.getMonitor()
              .getNumberRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE)
              .setValue(this.getSavedColorTemp().longValue());
        }
        oldLutIdentifier.activate();
      }
    }
  }

  /**
   * @return lut identifier
   */
  private LutIdentifier getLutIdentifier()
  {
    return this.lutIdentifier;
  }

  private LutNumber getLutNumber()
  {
    return this.lutNumber;
  }

  /**
   * @return saved color temp
   */
  private Integer getSavedColorTemp()
  {
    return this.savedColorTemp;
  }

  /**
   * @return saved lut
   */
  private Word[][] getSavedLut()
  {
    return this.savedLut;
  }

  /**
   * @param lutIdentifier lut identifier
   */
  private void setLutIdentifier(LutIdentifier lutIdentifier)
  {
    this.lutIdentifier = lutIdentifier;
  }

  /**
   * @param savedColorTemp saved color temp
   */
  private void setSavedColorTemp(Integer savedColorTemp)
  {
    this.savedColorTemp = savedColorTemp;
  }

  /**
   * @param savedLut saved lut
   */
  private void setSavedLut(Word[][] savedLut)
  {
    this.savedLut = savedLut;
  }

}
