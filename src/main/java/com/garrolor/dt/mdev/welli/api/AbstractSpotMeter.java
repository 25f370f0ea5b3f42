package com.garrolor.dt.mdev.welli.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.MeasurementDeviceWithTrigger;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsb;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5ProvidedSerialPort;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Extended by all spot meters communicating via e.g. serial ports. Contains the functionality to retrieve
 * the serial number from the spot meter and to perform standard and triggered measurements.
 * </p>
 * <h3>States</h3>
 * <p>
 * This device supports the following functions:
 * <ul>
 * <li><b>Triggered Measurement:</b> By user interaction</li>
 * </ul>
 *</p>
 */
public abstract class AbstractSpotMeter
    extends AbstractMeasurementDevice
    implements MeasurementDeviceWithTrigger {
  
  /**
   * Maximum number of retries if sending a default command.
   */
  private static final int MAX_RETRIES_DEFAULT_COMMAND = 3;

  /**
   * Maximum number of retries if sending a measurement command.
   */
  private static final int MAX_RETRIES_MEASUREMENT_COMMAND = 3;
  
  private static final byte[] MEASURE_CMD = "F\n".getBytes();

  private static final int STANDARD_MEASUREMENT_BYTE_COUNT = 15;

  private static final byte[] TOGGLE_MANUAL_MODE_CMD = "w\n".getBytes();

  private static final int TRIGGERED_MEASUREMENT_BYTE_COUNT = 17;

  private volatile boolean deviceInManualMode;

  private volatile boolean finishTriggeredMeasurement;

  private volatile boolean resetNeeded;

  /** True while a triggered measurement is processed. */
  private volatile boolean triggeredMeasurementModeActive;
  
  /**
   * <p>
   * Just initializes the instance using the given setting.
   * </p>
   * @param deviceSetting
   *        the setting for this device
   */
  protected AbstractSpotMeter(final AbstractSpotmeterSetting deviceSetting) {
    super(deviceSetting);
  }
  
  /** @see MeasurementDeviceWithTrigger#finishTriggeredMeasurement() */
  @Override
  public final void finishTriggeredMeasurement() {
    finishTriggeredMeasurement = true;
  }

  @Override
  public final MeasurementDeviceType getMeasurementDeviceType() {
    return MeasurementDeviceType.SPOTMETER;
  }

  /** @see SpotMeter#getSerialNumberString() */
  @Override
  public final String getSerialNumberString()
      throws ResourceException {

    verifyMeasurementMode();
    final byte[] cmd1 = "A00002\n".getBytes();
    final byte[] cmd2 = "B128\n".getBytes();
    final byte[] cmd3 = "C\n".getBytes();
    final StringBuffer serialNumber = new StringBuffer();

    final Comm comm = leaseComm();
    try {
      if (comm instanceof NanaoG5ProvidedSerialPort) {
        // The G5 serial number timeout mode is switched on for this read and switched off after
        // the communication is released, even on failure.
        NanaoUsb.setSerialNumberTimeoutMode(true);
      }
      try {
        address(comm);

        // Both setup commands expect a one-byte answer and use no retries.
        exec(comm, cmd1, 1, 0);

        exec(comm, cmd2, 1, 0);

        // each answer carries one character of the serial number as a three digit decimal code
        for (int i = 0; i < 9; i++) {
          // Only the first three of the four received bytes are parsed, e.g. "065" gives 'A'. Zero
          // codes are dropped, so the result may be shorter than nine characters.
          final byte[] recv = exec(comm, cmd3, 4, 0);

          final String s = new String(recv, 0, 3);
          try {
            final int t = Integer.parseInt(s, 10);

            if (t != 0) {
              serialNumber.append((char) t);
            }
          } catch (NumberFormatException e) {
            LogHelper.error(this, e, "seems not to be a Spotmeter we're talking to...");
            throw new ResourceException(e);
          }
        }
      } finally {
        unaddress(comm);
      }
    } finally {
      releaseComm(comm);
      if (comm instanceof NanaoG5ProvidedSerialPort) {
        NanaoUsb.setSerialNumberTimeoutMode(false);
      }
    }

    return serialNumber.toString();
  }

  /**
   * <p>
   * Returns <code>true</code> if the battery of this spot meter is low and must be replaced soon (the device
   * continues to work, but for reliable measurements the battery must be changed!).
   * </p>
   * @return <code>true</code> if battery is low
   * @throws ResourceException
   *         if errors occur during communication with the device
   */
  public final boolean isBatteryLow()
      throws ResourceException {

    verifyMeasurementMode();

    final Comm comm = leaseComm();
    try {
      // Takes a full measurement just to read its error code; any other error code, including
      // overload, yields false.
      MeasurementValue measurementValue = doMeasure(comm);
      return measurementValue.getErrorCode().equals(MeasurementValue.ErrorCode.BATTERY_LOW);
    } finally {
      releaseComm(comm);
    }
  }
  
  /** @see AbstractMeasurementDevice#isColorDevice() */
  @Override
  public final boolean isColorDevice() {
    return false;
  }

  /** @see MeasurementDeviceWithTrigger#isTriggeredMeasurementModeActive() */
  @Override
  public final boolean isTriggeredMeasurementModeActive() {
    return triggeredMeasurementModeActive;
  }

  /** @see AbstractMeasurementDevice#isZeroCalibrationSupported() */
  @Override
  public final boolean isZeroCalibrationSupported() {
    return false;
  }

  /** @see AbstractMeasurementDevice#measure() */
  @Override
  public final LuminanceValue measure()
      throws ResourceException {

    verifyMeasurementMode();
    return measure(false);
  }

  /** @see MeasurementDeviceWithTrigger#measureTriggered() */
  @Override
  public final synchronized LuminanceValue measureTriggered()
      throws ResourceException {

    verifyMeasurementMode();
    try {
      // The flag is cleared in finally, so callers polling it in verifyMeasurementMode stop
      // waiting even after a failure.
      triggeredMeasurementModeActive = true;
      return measure(true);
    } finally {
      triggeredMeasurementModeActive = false;
    }
  }

  /** @see AbstractMeasurementDevice#resetDevice() */
  @Override
  public final void resetDevice()
      throws ResourceException {

    // Manual mode is switched on and then off; the flag is cleared only if both switches succeed.
    if (!isResetNeeded()) {
      return;
    }

    final Comm comm = leaseComm();
    try {
      comm.setReadTimeout(5000);

      try {

        address(comm);

        try {
          setManualMode(comm, true);
          setManualMode(comm, false);
          setResetNeeded(false);
        } finally {
          unaddress(comm);
        }
      } finally {
        comm.restoreReadTimeout();
      }
    } finally {
      releaseComm(comm);
    }
  }

  /** @see SequelSpotmeter#setDistanceMode(DistanceMode) */
  @Override
  public final void setDistanceMode(final DistanceMode distanceMode)
      throws ResourceException {

    verifyMeasurementMode();

    final byte[] cmd;
    switch (distanceMode) {
      case SURFACE: cmd = "s1\n".getBytes(); break;
      case DISTANCE: cmd = "s0\n".getBytes(); break;
      default: {
        throw new IllegalStateException("Invalid distance mode: " + distanceMode);
      }
    }

    Comm comm = leaseComm();
    try {
      try {
        address(comm);
        final byte[] answer = exec(comm, cmd, 1);
        // A '\n' answer confirms the mode; after '*' one more byte is read and discarded before
        // continuing; any other answer returns at once.
        if (answer[0] == '\n') {
          LogHelper.info(this, "Set distance mode to %s", distanceMode);
        } else if (answer[0] == '*') {
          comm.read(1);
          LogHelper.warn(this, "Spotmeter answered '*' when trying to set distance mode %s, trying to continue!",
                         distanceMode);
        } else {
          return;
        }
      } finally {
        unaddress(comm);
      }
    } finally {
      releaseComm(comm);
    }
  }

  /**
   * <p>
   * Establish device communication via the master/slave protocol.
   * </p>
   * @param comm
   *        the given communication on which the master/slave protocol has to be established
   * @throws ResourceException
   *         if device communication could not be established (the given communication will not be closed!)
   */
  protected abstract void address(final Comm comm)
      throws ResourceException;

  /**
   * @see com.garrolor.dt.commons.resourceman.AbstractResource#doCheckConnection()
   */
  @Override
  protected final boolean doCheckConnection() {

    // The manual mode flag is cleared before probing. Rush mode is active only while the probe
    // runs.
    deviceInManualMode = false;
    setRushMode(true);
    try {
      return doCheckSpotmeterConnection();
    } finally {
      setRushMode(false);
    }
  }

  /** See {@link #doCheckConnection()} */
  protected abstract boolean doCheckSpotmeterConnection();

  /** @see AbstractMeasurementDevice#doGetSupportedDistanceModes() */
  @Override
  protected final Collection<DistanceMode> doGetSupportedDistanceModes() {

    final Set<DistanceMode> modes = new HashSet<DistanceMode>();
    modes.add(DistanceMode.SURFACE);
    modes.add(DistanceMode.DISTANCE);
    return modes;
  }

  /** @see AbstractDevice#doGetSupportedMonitorTechnologies() */
  @Override
  protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
    return Arrays.asList(MonitorTechnology.values());
  }

  /**
   * <p>
   * Sends the given command via the given communication and awaits <code>recv</code> bytes from this device.
   * </p>
   * @param comm
   *        the communication with the communication channel that has to be used
   * @param cmd
   *        the command that has to be executed
   * @param recv
   *        the expected count of bytes to receive
   * @return the answer
   * @throws ResourceException
   *         if communication to the attached device fails or an invalid answer has been received
   */
  protected final byte[] exec(final Comm comm, final byte[] cmd, final int recv)
      throws ResourceException {
    return exec(comm, cmd, recv, MAX_RETRIES_DEFAULT_COMMAND);
  }


  /**
   * <p>
   * Sends the given command via the given communication and awaits <code>recv</code> bytes from this device.
   * </p>
   * @param comm
   *        the communication with the communication channel that has to be used
   * @param cmd
   *        the command that has to be executed
   * @param recv
   *        the expected count of bytes to receive
   * @param maxRetries
   *        number of retries in case the serial spot meter returns a '*'
   * @return the answer
   * @throws ResourceException
   *         if communication to the attached device fails or an invalid answer has been received
   */
  protected final byte[] exec(final Comm comm, final byte[] cmd, final int recv, final int maxRetries)
      throws ResourceException {
    final int correctedMaxRetries;
    // In rush mode the rush parameters override both the read timeout and the caller's retry
    // count; the timeout is restored in the finally block only in rush mode.
    if (isRushMode()) {
      comm.setReadTimeout(getRushModeParameters().getReadTimeout());
      correctedMaxRetries = getRushModeParameters().getRetryCount();
    } else {
      correctedMaxRetries = maxRetries;
    }

    try {
      if (recv > 0) {
        int loopCount = 0;
        ResourceException resourceException = null;
        byte[] head = new byte[0];
        // The post-increment test allows maxRetries + 1 attempts, e.g. 3 retries give 4 writes. A
        // '*' answer and a failed read both use up an attempt, and the last error is thrown only
        // if no attempt succeeded.
        do {
          try {
            comm.write(cmd);
            // Compared by content, so any "F\n" command waits 1 s before its answer is read.
            if (Arrays.equals(cmd, MEASURE_CMD)) {
              // give the spot meter time before reading the measurement answer
              ThreadHelper.uninterruptableSleep(1000);
            }
            head = comm.read(1);
            if (head[0] != '*') {
              resourceException = null;
              break;
            } else {
              final String message = "Serial Spotmeter delivered '*'!";
              LogHelper.warn(this, "Serial Spotmeter delivered '*'! - %s. try.", loopCount);
              resourceException = new HardwareResourceException(message);
              // read the trailing byte of the answer
              comm.read(1);
              ThreadHelper.uninterruptableSleep(500);
            }
          } catch (ResourceException e) {
            resourceException = e;
            if (loopCount < correctedMaxRetries) {
              ThreadHelper.uninterruptableSleep(1000);
            }
          }
        } while (loopCount++ < correctedMaxRetries);
        if (resourceException != null) {
          throw resourceException;
        }

        assert (head.length > 0);
        if (recv == 1) {
          return head;
        }
        final byte[] result = new byte[recv];
        result[0] = head[0];
        // On a G5 port in USB setting the tail read returns recv bytes whose first one is skipped;
        // otherwise recv - 1 bytes follow the head. E.g. recv 15: result[0] is the head and bytes
        // 1 to 14 come from the tail.
        if ((comm instanceof NanaoG5ProvidedSerialPort) && ((NanaoG5ProvidedSerialPort) comm).isUsbSetting()) {
          final byte[] tail = comm.read(recv);
          System.arraycopy(tail, 1, result, 1, tail.length - 1);
        } else {
          final byte[] tail = comm.read(recv - 1);
          System.arraycopy(tail, 0, result, 1, tail.length);
        }
        return result;
      }

      // With recv of zero or less the command is only written and null is returned.
      comm.write(cmd);
    } finally {
      if (isRushMode()) {
        comm.restoreReadTimeout();
      }
    }
    return null;
  }

  /**
   * <p>
   * Removes the device communication via the master/slave protocol.
   * </p>
   * @param comm
   *        the given communication on which the master/slave protocol has to be removed
   * @throws ResourceException
   *         if the device communication could not be removed (the given communication will not be closed!)
   */
  protected abstract void unaddress(final Comm comm)
      throws ResourceException;

  /**
   * Requests the running triggered measurement to end and polls every 50 ms until its flag clears,
   * with no time limit. Afterwards, and also when the device was left in manual mode, the
   * connection is checked before the device is used.
   */
  protected final void verifyMeasurementMode()
      throws ResourceException {
    // Safety check: it should not happen that a measurement function call is invoked during a running
    // triggered measurement
    if (isTriggeredMeasurementModeActive()) {
      LogHelper.error(this, "Trying to access the spotmeter while a manually triggered measurement is running!");
      finishTriggeredMeasurement();
      while (isTriggeredMeasurementModeActive()) {
        ThreadHelper.uninterruptableSleep(50);
      }
      checkConnection();
    } else if (isDeviceInManualMode()) {
      checkConnection();
    }
  }

  private MeasurementValue doMeasure(final Comm comm)
      throws ResourceException {

    // Only a HardwareResourceException while addressing is tolerated; other exceptions propagate
    // before the read timeout is changed.
    try {
      address(comm);
    } catch (HardwareResourceException e) {
      LogHelper.warn(this, "Received error when addressing the spotmeter: %s\nTrying to continue anyway!");
    }
    comm.setReadTimeout(5000);
    try {
      final byte[] buffer = exec(comm, MEASURE_CMD, STANDARD_MEASUREMENT_BYTE_COUNT, MAX_RETRIES_MEASUREMENT_COMMAND);
      return MeasurementValue.createStandardMeasurementValue(buffer);
    } finally {
      // Unaddress runs even when addressing failed above.
      comm.restoreReadTimeout();
      unaddress(comm);
    }
  }

  private MeasurementValue doMeasureTriggered(final Comm comm)
      throws ResourceException {

    // The finish flag is cleared first, so an earlier finish request is ignored; reset is marked
    // as needed before anything is sent, so a failure below still leaves work for resetDevice.
    finishTriggeredMeasurement = false;
    setResetNeeded(true);
    address(comm);
    comm.setReadTimeout(5000);
    try {
      setManualMode(comm, true);
      try {

        // repeat measurements until the device leaves the RUN display mode or the triggered
        // measurement was finished otherwise
        final ByteRingBuffer ringBuffer = new ByteRingBuffer(TRIGGERED_MEASUREMENT_BYTE_COUNT);
        int measurementCounter = 0;
        MeasurementValue measurementValue;
        // The finish flag is checked only after a full frame has been read, so a finish request
        // takes effect with the next frame or a read failure.
        do {

          // read bytes from the spot meter until the buffer holds a valid measurement

          int byteCount = 0;
          // The first read fills all 17 slots; after that the buffer shifts one byte at a time
          // until its oldest byte is '+' or '-' and the whole frame is valid. More than 34 extra
          // bytes abort the measurement.
          ringBuffer.addAll(comm.read(TRIGGERED_MEASUREMENT_BYTE_COUNT));
          while ((ringBuffer.getAt(0) != '+') && (ringBuffer.getAt(0) != '-') ||
                 !MeasurementValue.isValidMeasurementArray(ringBuffer.toArray())) {
            ringBuffer.add(comm.read(1)[0]);
            byteCount++;
            if (byteCount > 2 * TRIGGERED_MEASUREMENT_BYTE_COUNT) {
              throw new ResourceException("Could not read a valid measurement value from the spot meter.");
            }
          }

          // create measurement value from current buffer content
          measurementValue = MeasurementValue.createTriggeredMeasurementValue(ringBuffer.toArray());

          // as a workaround, a spot meter on a provided serial port is taken out of manual mode and put
          // into manual mode again after every 6 measurements
          measurementCounter++;
          if ((measurementCounter == 6) && (comm instanceof AbstractProvidedSerialPort)) {
            ThreadHelper.uninterruptableSleep(100);
            setManualMode(comm, false);
            setManualMode(comm, true);
            measurementCounter = 0;
          }
        } while (
            (measurementValue.getDisplayMode() == MeasurementValue.DisplayMode.RUN) &&
            !finishTriggeredMeasurement
        );
      } finally {
        // Manual mode is left even when reading frames failed.
        ThreadHelper.uninterruptableSleep(100);
        setManualMode(comm, false);
      }

      // The value returned is a fresh standard measurement taken after manual mode is left, not
      // the last triggered frame.
      return MeasurementValue.createStandardMeasurementValue(exec(comm, MEASURE_CMD,
                                                                  STANDARD_MEASUREMENT_BYTE_COUNT,
                                                                  MAX_RETRIES_MEASUREMENT_COMMAND));
    } finally {
      comm.restoreReadTimeout();
      unaddress(comm);
    }
  }

  private boolean isDeviceInManualMode() {
    return deviceInManualMode;
  }

  private boolean isResetNeeded() {
    return resetNeeded;
  }

  /**
   * <p>
   * Initiates a measurement using a leased communication.
   * </p>
   * @param triggered
   *        <code>true</code> if a triggered measurement has to be done
   * @return the measured value
   * @throws ResourceException
   *         if communication with the attached device fails
   */
  private LuminanceValue measure(final boolean triggered)
      throws ResourceException {

    final Comm comm = leaseComm();
    try {
      // Pending input is discarded so leftover bytes cannot be read as part of this answer.
      comm.clear();
      MeasurementValue measurementValue; 
      if (triggered) {
        measurementValue =  doMeasureTriggered(comm);
      } else {
        measurementValue = doMeasure(comm);
      }
      // Overload and underload are retried every 150 ms for about 10 s. The deadline is tested
      // after each retry, so at least one retry runs; if the error remains, the switch below
      // throws it.
      final long timeout = System.currentTimeMillis() + 10000;
      while (measurementValue.getErrorCode().equals(MeasurementValue.ErrorCode.OVER_LOAD)
          || measurementValue.getErrorCode().equals(MeasurementValue.ErrorCode.UNDER_LOAD))
      {
        LogHelper.warn(this, "The serial spotmeter returned the following error: %s - Retrying.",
                              measurementValue.getErrorCode().getMessage());
        ThreadHelper.uninterruptableSleep(150);
        measurementValue = doMeasure(comm);
        if (System.currentTimeMillis() > timeout) {
          break;
        }
      }

      // Low battery only logs a warning and still returns the value.
      switch (measurementValue.getErrorCode()) {
        case BATTERY_LOW:
            LogHelper.warn(this, measurementValue.getErrorCode().getMessage());
            break;
        case FLASH_ERROR: // goto also
        case OVER_LOAD: // goto also
        case RTC_ERROR: // goto also
        case UNDER_LOAD:
          throw new ResourceException(measurementValue.getErrorCode().getMessage());
        default:
          break;
      }

      return measurementValue.getLuminanceValue();

    } finally {
      releaseComm(comm);
    }
  }

  /**
   * The 'w' command only toggles, so the state is known only from the answer: if the first toggle
   * lands in the wrong state a second one is sent, and a second miss throws. Leaving manual mode
   * also sends "O\n" and expects a one-byte answer.
   */
  private void setManualMode(final Comm comm, final boolean enabled)
      throws ResourceException {

    toggleManualMode(comm);
    if (isDeviceInManualMode() != enabled) {
      toggleManualMode(comm);

      // we made a bad try, but we didn't really destroy anything by issueing 2 'w' commands -
      // so if we failed to set the manual mode on the device, we throw an exception
      if (isDeviceInManualMode() != enabled) {
        throw new ResourceException("the spotmeter could not be set to the desired manual mode (manual mode = " +
                                    enabled + ")");
      }
    }

    if (!enabled) {
      exec(comm, "O\n".getBytes(), 1);
    }
  }

  private void setResetNeeded(final boolean resetNeeded) {
    this.resetNeeded = resetNeeded;
  }

  /**
   * Toggles manual mode on communication and waits 100 ms.
   * @param comm
   *        the communication to use
   * @return <code>true</code> if the device is in manual mode afterwards
   * @throws ResourceException
   *         if communication with the attached device fails
   */
  private boolean toggleManualMode(final Comm comm)
  throws ResourceException {
    try {
      byte[] toggleResult = exec(comm, TOGGLE_MANUAL_MODE_CMD, 1);
      if (toggleResult[0] == '\n') {
        // a '\n' answer means the device is now in manual mode
        deviceInManualMode = true;
      } else {
        // otherwise read the rest of the answer; the device is out of manual mode
        comm.read(16);
        deviceInManualMode = false;
      }
    } finally {
      // The 100 ms pause also follows a failed toggle.
      ThreadHelper.uninterruptableSleep(100);
    }
    return deviceInManualMode;
  }
}
