/*
 * Drives a Pixware Cobalt monitor through named registers and raw memory reads: it selects the
 * main and secondary video sources, reads and builds the config hex, merges calibration data into
 * it, flashes firmware, resets the display and checks that it is reachable. Single values go
 * through registers looked up by RegisterIdent, while bulk data such as the config block and the
 * LUT tables is read through DiagnosticMessageProtocolMemByte at addresses counted from
 * CONFIG_HEX_SEGMENT. The config path is readConfigHexData, then createConfigHexFile, which wraps
 * the bytes with getConfigHexFilePositions and the GCT format; applyCalibrationDataToConfigHex
 * then edits that object. Reachability is judged by comparing the HARDWARE_VERSION register with
 * the versions passed to the constructor, and resetDisplay polls that check until it passes or ten
 * seconds run out. Subclasses supply the calibration data offset, the minimum config size and the
 * accepted hardware versions.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLines;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ReadWritableUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.VideoSourceEvent;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.ByteRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.ConfigHexFilePositions;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract base class for all Pixware Cobalt monitors
 */
public abstract class AbstractPixwareCobaltDisplay extends AbstractPixwareMonitor<PixwareCobaltLutIdentifier, ConfigHexCobalt> implements PixwareCobaltDisplay
{
  /**
   * offset for the first LUT address
   */
  public static final int FIRST_LUT_ADDRESS_OFFSET = 256;

  /**
   * Start address of the config hex segment.
   */
  public static final int CONFIG_HEX_SEGMENT = 0xEB0000;  // 15400960

  /**
   * Minimum number of bytes readConfigHexData reads, and the size it falls back to when the
   * CONFIG_SIZE register reports 0xFFFF.
   */
  private final int configHexSize;

  /**
   * Hardware version values that doCheckConnection accepts; if the constructor gets no versions,
   * the array is empty and doCheckConnection can never return true.
   */
  private final int[] hardwareVersions;

  /**
   * One handler per display, created with the instance and returned unchanged by every
   * getLutHandler call; as an inner class it reaches this display's registers.
   */
  private final LutHandler lutHandler = new PixwareCobaltDisplayLutHandler();

  /**
   * Constructor
   *
   * @param commDeviceSetting
   *          Initialization parameters for the communication device.
   * @param configHexSize
   *          size of the config data buffers.
   * @param hardwareVersions
   *          supported HW versions
   */
  protected AbstractPixwareCobaltDisplay(AbstractPixwareCobaltDisplaySetting commDeviceSetting, int configHexSize, int... hardwareVersions)
  {
    // The setting goes to the Pixware base class first, so the comm device is set up before these
    // subclass fields are assigned.
    super(commDeviceSetting);
    this.configHexSize = configHexSize;
    // The varargs array is stored as passed rather than copied, and doCheckConnection walks it on
    // every check.
    this.hardwareVersions = hardwareVersions;
  }

  /**
   * Gets the video source of the secondary window.
   *
   * @return the active secondary video source
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  public final PixwareVideoSource getSecondaryVideoSource() throws ResourceException
  {
    // Goes through getVideoSource, so a monitor without the secondary-window register yields
    // VGA_01 rather than an exception when assertions are off.
    return this.getVideoSource(RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW);
  }

  /**
   * get a videosource from a register on the monitor
   *
   * @param identifier
   *          the register
   * @return the active video source
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  protected final PixwareVideoSource getVideoSource(RegisterIdent identifier) throws ResourceException
  {
    // The register table depends on the connected monitor, so its presence is checked before the
    // typed lookup.
    if (this.hasRegister(identifier))
    {
      // The explicit type argument makes the generic getRegister return a register typed to
      // PixwareVideoSource, so getValue needs no cast.
      return this.<Register<PixwareVideoSource>>getRegister(identifier).getValue();
    }
    else
    {
      // With assertions enabled a missing register fails here; without them the method falls
      // through to a fixed default source.
      assert false : identifier + " was not available, returning VGA_01 as source!";
      return PixwareVideoSource.VGA_01;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#setVideoSource(com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource)
   */
  @Override
  public final void setVideoSource(PixwareVideoSource pixwareVideoSource) throws ResourceException
  {
    // Writes the main-window register without the settling pause, and only after the write returns
    // is a VideoSourceEvent raised so listeners can react to the change.
    this.setVideoSource(RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW, pixwareVideoSource, false);
    EventManagerBean.instance().raiseEvent(new VideoSourceEvent());
  }

  /**
   * Sets the video source for the monitor
   *
   * @param videoSource
   *          the videosource to activate
   * @param uninterruptableSleep
   *          {@code true} to perform uninterruptable sleep after setting the source, {@code false} otherwise
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  public final void setVideoSource(PixwareVideoSource videoSource, boolean uninterruptableSleep) throws ResourceException
  {
    // Same path as the one-argument setter, but the caller chooses whether to pause after the
    // write; the event is raised only after that pause.
    this.setVideoSource(RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW, videoSource, uninterruptableSleep);
    EventManagerBean.instance().raiseEvent(new VideoSourceEvent());
  }

  /**
   * sets a videosource to a register on the monitor
   *
   * @param identifier
   *          the register where to write to
   * @param pixwareVideoSource
   *          the source to activate
   * @param uninterruptableSleep
   *          {@code true} to perform uninterruptable sleep after setting the source, {@code false} otherwise
   * @throws ResourceException
   *           if the display is not reachable anymore
   */
  private void setVideoSource(RegisterIdent identifier, PixwareVideoSource pixwareVideoSource, boolean uninterruptableSleep) throws ResourceException
  {
    // If the register is missing, nothing is written and no event-free error is reported beyond
    // the assertion, so callers cannot tell from the return that the write was skipped.
    if (this.hasRegister(identifier))
    {
      this.<Register<PixwareVideoSource>>getRegister(identifier).setValue(pixwareVideoSource);
      if (uninterruptableSleep)
      {
        // Fixed 1.5 second pause after the write; because it is uninterruptable, an interrupt will
        // not end the wait early.
        ThreadHelper.uninterruptableSleep(1500L);
      }
    }
    else
    {
      assert false : identifier + " was not available, therefore source couldn't be set!";
    }
  }

  /**
   * Sets the video source of the secondary window.
   *
   * @param pixwareVideoSource
   *          the source to activate
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  public final void setSecondaryVideoSource(PixwareVideoSource pixwareVideoSource) throws ResourceException
  {
    // Unlike the main-window setters, the secondary-window setters raise no VideoSourceEvent.
    this.setVideoSource(RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW, pixwareVideoSource, false);
  }

  /**
   * Sets the video source of the secondary window.
   *
   * @param pixwareVideoSource
   *          the source to activate
   * @param uninterruptableSleep
   *          {@code true} to perform uninterruptable sleep after setting the source, {@code false} otherwise
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  public final void setSecondaryVideoSource(PixwareVideoSource pixwareVideoSource, boolean uninterruptableSleep) throws ResourceException
  {
    this.setVideoSource(RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW, pixwareVideoSource, uninterruptableSleep);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.Monitor#applyCalibrationDataToConfigHex(com.garrolor.dt.commons.quality.data.calibration.CalibrationData)
   */
  @Override
  public final ConfigHexCobalt applyCalibrationDataToConfigHex(ConfigHexCobalt newConfigHex, CalibrationData calibrationData)
      throws ResourceException, FunctionException, InvalidDataFormatException
  {
    // Only the calibration data is checked for null; newConfigHex is used directly and edited in
    // place.
    Verify.notNull("calibrationData", calibrationData);

    // Deactivate luminance correction in the general purpose data
    newConfigHex.setGeneralPurposeData(this.getGeneralPurposeData(LuminanceCorrectionState.DISABLED));
    // Order matters: the general purpose data with luminance correction disabled is written before
    // the calibration block, and the optional fields below are written afterwards so they
    // overwrite whatever the calibration block put at their positions.
    newConfigHex.applyCalibrationData(calibrationData);

    // Each optional field below is copied only when present, so a null field keeps the value
    // already in the config hex instead of clearing it.
    String lcdType = calibrationData.getLcdType();
    if (lcdType != null)
    {
      newConfigHex.setLcdType(lcdType);
    }
    String serialNumber = calibrationData.getMonitorInfo().getSerialNumber();
    if (serialNumber != null)
    {
      newConfigHex.setSerialNumber(serialNumber);
    }
    BacklightMarginParameters backlightMarginParameters = calibrationData.getBacklightMarginParameters();
    if (backlightMarginParameters != null)
    {
      newConfigHex.setBacklightMarginParameters(backlightMarginParameters);
    }
    BacklightMinMaxLuminances backlightMinMaxLuminances = calibrationData.getBacklightMinMaxLuminances();
    // Min/max luminances must also pass isValid; for example, a non-null object that fails isValid
    // leaves the existing values in the config hex.
    if (backlightMinMaxLuminances != null && backlightMinMaxLuminances.isValid())
    {
      newConfigHex.setBacklightMinMaxLuminances(backlightMinMaxLuminances);
    }
    // The same object that was passed in is returned, now carrying the merged data.
    return newConfigHex;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.api.EizoDTMonitor#closeOsd()
   */
  @Override
  public final void closeOsd() throws ResourceException
  {
    // KEYPAD0_EVENT is written with no value, so it is the write itself that reaches the monitor,
    // not any data.
    Register<?> menuKey = this.getRegister(RegisterIdent.KEYPAD0_EVENT);
    menuKey.write(null);
    // The second write sends a second key event to the same register; removing it changes how many
    // key events the monitor receives.
    menuKey.write(null);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#createConfigHexFile(com.garrolor.dt.commons.progress.ProgressListener[])
   */
  @Override
  public final ConfigHexCobalt createConfigHexFile(ProgressListener... progressListener) throws ResourceException
  {
    // The progress listeners are passed on to readConfigHexData as well, so they see both this
    // message and the read progress.
    ProgressSupport progressSupport = new ProgressSupport(progressListener);
    progressSupport.logMessage("Reading config data...");
    // Reads the raw config block, then wraps it through the byte-array overload so the positions
    // and GCT format are attached.
    return this.createConfigHexFile(this.readConfigHexData(progressListener));
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#doFlashFirmware(com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage, boolean,
   * com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController, com.garrolor.dt.commons.progress.ProgressListener[])
   */
  @Override
  public final ConfigHexCobalt doFlashFirmware(PixwareFirmwarePackage firmwarePackage, boolean preserveConfigData, FlashUpgradeController flashUpgradeController,
      ProgressListener... progressListener) throws InvalidDataFormatException, ResourceException
  {
    ProgressSupport progressSupport = new ProgressSupport(progressListener);
    // Sub-progress is enabled so the flasher's own progress can be reported under this progress
    // support.
    progressSupport.setHasSubProgress(true);

    List<DTHexFile> packageFiles = firmwarePackage.getHexFiles();
    List<DTHexFile> flashFiles = new ArrayList<>(packageFiles.size());
    if (preserveConfigData)
    {
      for (DTHexFile hexFile : packageFiles)
      {
        // The match is a substring test on the file name, so any file whose name contains
        // configdata anywhere is left out and the config data on the monitor keeps its current
        // contents.
        if (hexFile.getName().indexOf("configdata") >= 0)
        {
          continue;
          // Skip configdata.hex files
        }
        flashFiles.add(hexFile);
      }
    }
    else
    {
      // Without preservation every file in the package is flashed in package order.
      flashFiles.addAll(packageFiles);
    }
    // File selection counts as finished here, before flashing starts; the flash progress is then
    // reported through the sub-progress.
    progressSupport.progress(100);
    try
    {
      this.performFlashing(flashFiles, flashUpgradeController, progressSupport);
      return null;
    }
    catch (IOException e)
    {
      throw new ResourceException(e);
    }
  }

  /**
   * Performs the flash of the provided files.
   *
   * @param flashFiles
   *          the files to flash.
   * @param flashUpgradeController
   *          controller to use to provide feedback to the user.
   * @param progressSupport
   *          progress support to set the flash progress.
   * @throws ResourceException
   *           if flashing isn't successful
   */
  protected void performFlashing(List<DTHexFile> flashFiles, FlashUpgradeController flashUpgradeController, ProgressSupport progressSupport) throws ResourceException
  {
    // The progress support is handed on as a listener, so the flasher's updates land in the
    // caller's progress tracking.
    this.getFlashUpgrader().flash(flashFiles, flashUpgradeController, progressSupport.asProgressListener());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getActivatedInternalTestpattern()
   */
  @Override
  public final InternalTestpattern getActivatedInternalTestpattern()
  {
    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getAvailableInternalTestpatterns()
   */
  @Override
  public final Set<InternalTestpattern> getAvailableInternalTestpatterns()
  {
    return new HashSet<>();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getAvailablePrimaryVideoSources()
   */
  @Override
  public final List<PixwareVideoSource> getAvailablePrimaryVideoSources() throws ResourceException
  {
    // With no video source adapter the monitor reports an empty list instead of failing.
    if (this.getVideoSourceAdapter() == null)
    {
      return Collections.emptyList();
    }
    return this.getVideoSourceAdapter().getAvailablePrimaryVideoSources();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getColorDepth()
   */
  @Override
  public final ColorDepth getColorDepth()
  {
    return ColorDepth._8BIT;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getConfigHexFilePositions()
   */
  @Override
  public final ConfigHexFilePositions getConfigHexFilePositions()
  {
    // A new anonymous object is built on each call; its getters read the register table when they
    // are called, not when the object is created.
    return new ConfigHexFilePositions()
    {
      @Override
      public Long getBacklightMarginParametersStartAddress() throws ResourceException
      {
        // The start address is the register's number, not a value read from the monitor; the same
        // holds for the other register-based addresses below.
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.BACKLIGHT_MARGIN_PARAMS).getNumber();
      }

      @Override
      public Long getBacklightMinMaxLuminancesStartAddress() throws ResourceException
      {
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.BACKLIGHT_MIN_MAX_LUMINANCES).getNumber();
      }

      @Override
      public int getCalibrationDataOffset()
      {
        // Delegates to the abstract offset, so each subclass sets where the calibration block
        // sits.
        return AbstractPixwareCobaltDisplay.this.getCalibrationDataOffset();
      }

      @Override
      public Long getDataStartAddress()
      {
        // Config data always starts at the fixed segment, which readConfigHexData also uses as its
        // read address.
        return (long) CONFIG_HEX_SEGMENT;
      }

      @Override
      public Long getLcdTypeStartAddress() throws ResourceException
      {
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.LCD_TYPE).getNumber();
      }

      @Override
      public Long getLutParametersStartAddress() throws ResourceException
      {
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.LUT_IDENT0).getNumber();
      }

      @Override
      public Long getLutStartAddress(IntelHexLines hexFile) throws ResourceException
      {
        // The hex file argument is not used; the address is computed as LUT 0, right after
        // FIRST_LUT_ADDRESS_OFFSET.
        return AbstractPixwareCobaltDisplay.this.getLutAddress(0);
      }

      @Override
      public Long getNaturalResponseStartAddress() throws ResourceException
      {
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.EEPROM_NATURAL_RESPONSE).getNumber();
      }

      @Override
      public Long getSerialNumberStartAddress() throws ResourceException
      {
        return AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.SERIAL_NUMBER).getNumber();
      }
    };
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getFlasherFileName()
   */
  @Override
  public final String getFlasherFileName()
  {
    return "flasher_cobalt.hex";
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.lcd.pixware.api.PixwareMonitor#getLutAccess()
   */
  @Override
  public final LutAccess getLutAccess()
  {
    // A new LutAccess bound to this display is made on each call.
    return new CobaltLutAccess(this);
  }

  @Override
  public final LutHandler getLutHandler()
  {
    return this.lutHandler;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getMonitorWarmUpTime()
   */
  @Override
  public final Integer getMonitorWarmUpTime()
  {
    return 30;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#getScreenMapper()
   */
  @Override
  public final ScreenMapper getScreenMapper()
  {
    // A new screen mapper bound to this display is made on each call.
    return new CobaltDisplayScreenMapper(this);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareCobaltDisplay#hasBacklightSensor4()
   */
  @Override
  public boolean hasBacklightSensor4()
  {
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.api.EizoDTMonitor#isDimmedOut()
   */
  @Override
  public final boolean isDimmedOut()
  {
    // not supported.
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#isDimOutSupported()
   */
  @Override
  public final boolean isDimOutSupported()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.api.EizoDTMonitor#isDisplayingPicture()
   */
  @Override
  public final boolean isDisplayingPicture() throws ResourceException
  {
    // Only the exact value 1 counts as displaying; 0 or any other value such as 2 returns false.
    if (this.getNumberRegister(RegisterIdent.DISPLAYING_MAIN).read() == 1L)
    {
      return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#isDpmsModeActive()
   */
  @Override
  public final boolean isDpmsModeActive() throws ResourceException
  {
    // Unlike isDisplayingPicture, any non-zero value counts as active.
    if (this.getNumberRegister(RegisterIdent.DPMS_ACTIVE).getValue() != 0L)
    {
      return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#readConfigHexData(com.garrolor.dt.commons.progress.ProgressListener[])
   */
  @Override
  public final byte[] readConfigHexData(ProgressListener... progressListener) throws ResourceException
  {
    ProgressSupport progressSupport = new ProgressSupport(progressListener);
    progressSupport.logMessage("Reading config data...");

    // The larger of the reported size and the configured minimum wins: with a minimum of 4096, a
    // reported 2000 reads 4096 bytes and a reported 8000 reads 8000.
    int size = Math.max(this.getNumberRegister(RegisterIdent.CONFIG_SIZE).getValue().intValue(), this.configHexSize);
    // Math.max alone would pick 0xFFFF whenever the register reports it, since it exceeds any
    // normal minimum, so that value is replaced by the configured size.
    if (size == 0xFFFF) // 0xFFFF is not treated as a valid size
    {
      size = this.configHexSize;
    }
    // The read starts at the config segment and runs for the chosen size, reporting progress to
    // the same listeners.
    return this.getCommProtocol(DiagnosticMessageProtocolMemByte.class).read(CONFIG_HEX_SEGMENT, size, null, progressListener);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#resetDisplay(boolean)
   */
  @Override
  public final void resetDisplay(boolean doWait) throws ManualResetRequiredException, ResourceException
  {
    // The warm start write triggers the reset; with doWait false the method returns at once while
    // the monitor restarts.
    this.getRegister(RegisterIdent.WARMSTART).write(null);
    if (doWait)
    {
      long maxSleepTimeMs = 10000;
      // The deadline is taken before the first one second sleep, so polling itself gets about nine
      // of the ten seconds.
      long endTime = System.currentTimeMillis() + maxSleepTimeMs;
      long waitingTimeMs = 250;
      ThreadHelper.uninterruptableSleep(1000);
      while (System.currentTimeMillis() < endTime)
      {
        // Polls the hardware version check every 250 ms; if the deadline passes without success,
        // the method returns normally without signalling that the display did not come back.
        if (this.doCheckConnection())
        {
          // Once the monitor answers, four more seconds pass before returning, giving it time to
          // finish starting.
          ThreadHelper.uninterruptableSleep(4000);
          break;
        }
        ThreadHelper.uninterruptableSleep(waitingTimeMs);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.Monitor#resetUserSettings()
   */
  @Override
  public final void resetUserSettings()
  {
    // TODO: to be implemented
    LogHelper.warn(this, "AbstractPixwareCobaltDisplay#resetUserSettings is not implemented yet!");
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.lcd.pixware.api.PixwareMonitor#setColorTemperatureToNormal()
   */
  @Override
  public final void setColorTemperatureToNormal() throws ResourceException
  {
    // The write carries no value; reaching the register is what requests the normal color
    // temperature.
    Register<?> reg = this.getRegister(RegisterIdent.COLOR_TEMPERATURE_NORMAL);
    reg.write(null);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.eizodt.api.EizoDTMonitor#setDimmedOut(boolean)
   */
  @Override
  public void setDimmedOut(boolean dimmed)
  {
    // not supported
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#waitForDisplayingPicture(com.garrolor.dt.commons.progress.ProgressListener[])
   */
  @Override
  public final boolean waitForDisplayingPicture(ProgressListener... progressListener)
  {
    ProgressSupport progressSupport = new ProgressSupport(progressListener);
    // One progress step is made before the initial wait so listeners see activity right away.
    progressSupport.increment();

    // wait at least 2 seconds before polling the connection
    ThreadHelper.uninterruptableSleep(2000L);

    long maxSleepTimeMs = 10 * 1000;
    // The ten second deadline starts after the two second wait, so the whole call can take up to
    // about twelve seconds plus one second on success.
    long endTime = System.currentTimeMillis() + maxSleepTimeMs;
    long waitingTimeMs = 250;

    while (System.currentTimeMillis() < endTime)
    {
      // Each loop adds a progress step, sleeps 250 ms and only then checks the connection, so the
      // first check comes 250 ms after the initial wait.
      progressSupport.increment();
      ThreadHelper.uninterruptableSleep(waitingTimeMs);
      if (this.checkConnection())
      {
        // After a successful check there is one more second of settling time before true is
        // returned.
        ThreadHelper.uninterruptableSleep(1000L);
        return true;
      }
    }
    // False means no successful connection check before the deadline; no exception is thrown.
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.Monitor#createBacklight()
   */
  @Override
  protected Backlight createBacklight()
  {
    return new PixwareBacklight(ReadWritableUtils.referenceReadWritable(true));
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#createConfigHexFile(byte[])
   */
  @Override
  protected final ConfigHexCobalt createConfigHexFile(byte[] bytes) throws ResourceException
  {
    // The positions object reads its addresses from registers lazily, so the config hex gets them
    // only when it asks for them.
    return new ConfigHexCobalt(bytes, this.getConfigHexFilePositions(), this.getGctFormat());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractMonitor#createHardCodedRegisters()
   */
  @Override
  protected final Collection<Register<?>> createHardCodedRegisters()
  {
    // These registers are built directly on ParameterProtocol with fixed parameter numbers instead
    // of coming from the monitor's register table.
    Set<Register<?>> prebootRegisters = new HashSet<>();
    prebootRegisters.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(82, this.getCommProtocol(ParameterProtocol.class), true, false, 0), RegisterIdent.HARDWARE_VERSION));
    prebootRegisters.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(109, this.getCommProtocol(ParameterProtocol.class), true, false, 0),
        RegisterIdent.LAST_VALID_IMAGE_PARAM));
    prebootRegisters.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(110, this.getCommProtocol(ParameterProtocol.class), true, false, 0),
        RegisterIdent.LAST_VALID_USER_OPERATION));
    return prebootRegisters;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractMonitor#createLutIdentifiers()
   */
  @Override
  protected final List<PixwareCobaltLutIdentifier> createLutIdentifiers() throws ResourceException
  {
    List<PixwareCobaltLutIdentifier> identifiers = new ArrayList<>();
    // The selector and backlight registers are looked up once and shared by all five identifiers.
    NumberRegister lutSelectorRegister = this.getNumberRegister(RegisterIdent.LUT_SELECTOR);
    NumberRegister backlightRegister = this.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
    NumberRegister backlightControlEnabledRegister = this.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
    // Builds LUT numbers 0 through 4, each with its own numbered LUT_IDENT and CALIBRATION_DATA
    // register.
    for (int i = 0; i < 5; i++)
    {
      // The raw ByteRegister class lookup returns an untyped register, hence the unchecked
      // conversion to a byte-array register.
      @SuppressWarnings("unchecked")
      Register<byte[]> byteRegister = this.getRegister(ByteRegister.class, RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, i));
      @SuppressWarnings("unchecked")
      Register<byte[]> calibrationDataRegister = this.getRegister(ByteRegister.class, RegisterIdent.getNumberedIdent(RegisterIdent.CALIBRATION_DATA, i));
      identifiers.add(new PixwareCobaltLutIdentifier(new LutNumber(Integer.valueOf(i)), lutSelectorRegister, byteRegister, calibrationDataRegister, backlightRegister,
          backlightControlEnabledRegister, this.getDeviceId()));
    }
    return identifiers;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractMonitor#doCheckConnection()
   */
  @Override
  protected final boolean doCheckConnection()
  {
    // Rush mode is switched on for the check and turned off in the finally block on every exit
    // path, including the early return and the exception.
    this.setRushMode(true);
    try
    {
      RegisterIdent hardwareVersionIdent = RegisterIdent.HARDWARE_VERSION;
      if (this.hasRegister(hardwareVersionIdent))
      {
        // The version is read from the monitor; for example, with accepted versions {3, 4}, a read
        // of 4 returns true and a read of 5 falls through to false.
        long hardwareVersion = this.getNumberRegister(RegisterIdent.HARDWARE_VERSION).read();
        for (int version : this.hardwareVersions)
        {
          if (version == hardwareVersion)
          {
            return true;
          }
        }
      }
    }
    catch (ResourceException e)
    {
      // A communication failure counts as not connected instead of being passed on, so polling
      // loops can keep trying.
      return false;
    }
    finally
    {
      this.setRushMode(false);
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractLutAccessibleMonitor#doDisableGct()
   */
  @Override
  protected final void doDisableGct() throws ResourceException
  {
    // The monitor register is cleared first; if that write throws, setGctDisabled is not reached
    // and the local state still shows the GCT as enabled.
    this.getNumberRegister(RegisterIdent.COLOR_LUT_ENABLED).setValue(0L);
    this.setGctDisabled();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.PixwareMonitor#doGetTiming()
   */
  @Override
  protected final Timing doGetTiming() throws ResourceException
  {
    // All three values are read before the source is chosen; a null from any register would fail
    // in the unboxing below.
    Long horizontalRes = this.getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue();
    Long verticalRes = this.getNumberRegister(RegisterIdent.VERTICAL_RESOLUTION).getValue();
    Long verticalFreq = this.getNumberRegister(RegisterIdent.VERTICAL_FREQUENCY).getValue();
    // frequency is in 1/100Hz and must be rounded to Hz
    VideoSource videoSource = null;
    // An active internal test pattern other than REMOVE_TESTPATTERN marks the source as internal;
    // otherwise the current Pixware source is mapped to a general video source.
    if (this.getActivatedInternalTestpattern() != null && !this.getActivatedInternalTestpattern().equals(InternalTestpattern.REMOVE_TESTPATTERN))
    {
      videoSource = VideoSource.INTERNAL;
    }
    else
    {
      videoSource = this.getPixwareVideoSource().toVideoSource();
    }
    // The frequency register is in 1/100 Hz, so dividing by 100 and rounding gives whole hertz:
    // 5994 becomes 59.94 and then 60.
    return new Timing(videoSource, horizontalRes.intValue(), verticalRes.intValue(), Math.round(verticalFreq / 100.0f), null);
  }

  /**
   * Gets the offset of the CalibrationData block in the config hex file
   *
   * @return the offset value
   */
  protected abstract int getCalibrationDataOffset();

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractLutAccessibleMonitor#getDefaultCommProtocolClass()
   */
  @Override
  protected final Class<ParameterProtocol> getDefaultCommProtocolClass()
  {
    return ParameterProtocol.class;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.garrolor.dt.monitor.AbstractLutAccessibleMonitor#isLutIdentifierCompletionRequired()
   */
  @Override
  protected final boolean isLutIdentifierCompletionRequired()
  {
    return true;
  }

  /**
   * reads the lut data
   *
   * @param lutNumber
   *          the lut number
   * @param progressListener
   *          the progress listener where to push progress to
   * @return the read bytes
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  protected final byte[] readLutData(int lutNumber, ProgressListener... progressListener) throws ResourceException
  {
    // Reads exactly one LUT block, six times the GCT format size, from the address computed for
    // that LUT.
    return this.getCommProtocol(DiagnosticMessageProtocolMemByte.class).read((int) this.getLutAddress(lutNumber), 6 * this.getGctFormat().getSize(), null, progressListener);
  }

  /**
   * gets the address of the lut in the configHex
   *
   * @param lutNumber
   *          the number of the lut
   * @return the address of the lut in the config hex
   * @throws ResourceException
   *           if communication to the monitor fails
   */
  private long getLutAddress(int lutNumber) throws ResourceException
  {
    // CONFIG_HEX_SEGMENT + FIRST_LUT_ADDRESS_OFFSET + lutSize * lutNumber
    int lutSize = 6 * this.getGctFormat().getSize();
    // Each LUT takes six times the format size, laid out after the offset. For example, with a
    // format size of 1024 the block is 6144 bytes and LUT 2 starts at CONFIG_HEX_SEGMENT + 256 +
    // 12288.
    return CONFIG_HEX_SEGMENT + FIRST_LUT_ADDRESS_OFFSET + lutSize * lutNumber;
  }

  /**
   * Handler for lut access in Pixware Cobalt Display
   */
  private final class PixwareCobaltDisplayLutHandler extends AbstractPixwareLutHandler<PixwareCobaltLutIdentifier>
  {
    /**
     * Private, so only the enclosing display creates it, when its lutHandler field is initialized.
     */
    private PixwareCobaltDisplayLutHandler()
    {
      super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.AbstractMonitor.AbstractLutHandler#createLutIdentifiers()
     */
    @Override
    protected final List<PixwareCobaltLutIdentifier> createLutIdentifiers() throws ResourceException
    {

      List<PixwareCobaltLutIdentifier> identifiers = new ArrayList<>();
      // Builds the same five identifiers as the display's own createLutIdentifiers, sharing one
      // set of selector and backlight registers.
      NumberRegister lutSelectorRegister = AbstractPixwareCobaltDisplay.this.getNumberRegister(RegisterIdent.LUT_SELECTOR);
      NumberRegister backlightRegister = AbstractPixwareCobaltDisplay.this.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
      NumberRegister backlightControlEnabledRegister = AbstractPixwareCobaltDisplay.this.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
      for (int i = 0; i < 5; i++)
      {
        // Here the typed generic getRegister lookup is used rather than the ByteRegister class
        // lookup used by the outer method.
        Register<byte[]> byteRegister = AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, i));
        Register<byte[]> calibrationDataRegister = AbstractPixwareCobaltDisplay.this.getRegister(RegisterIdent.getNumberedIdent(RegisterIdent.CALIBRATION_DATA, i));
        identifiers.add(new PixwareCobaltLutIdentifier(new LutNumber(Integer.valueOf(i)), lutSelectorRegister, byteRegister, calibrationDataRegister, backlightRegister,
            backlightControlEnabledRegister, AbstractPixwareCobaltDisplay.this.getDeviceId()));
      }
      return identifiers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.AbstractMonitor.AbstractLutHandler#doDisableGct()
     */
    @Override
    protected final void doDisableGct() throws ResourceException
    {
      // Same order as the outer doDisableGct: the monitor register is cleared before the local
      // disabled state is set.
      AbstractPixwareCobaltDisplay.this.getNumberRegister(RegisterIdent.COLOR_LUT_ENABLED).setValue(0L);
      setGctDisabled();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.AbstractLutAccessibleMonitor#getGctFormat()
     */
    @Override
    public GctFormat getGctFormat() throws ResourceException
    {
      LogHelper.warn(this, "getGctFormat non support");
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isLutIdentifierCompletionRequired()
    {
      return true;
    }
  }
}
