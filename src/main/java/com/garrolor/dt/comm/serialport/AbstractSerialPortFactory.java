package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.AbstractCommSettingFactory;
import com.garrolor.dt.comm.api.CommSettingFactory;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code AbstractSerialPortFactory} provides general functionality for {@code CommSettingFactories} regarding
 * {@link SerialPortSetting}s.
 * 
 * 
 */
public abstract class AbstractSerialPortFactory extends AbstractCommSettingFactory<SerialPortSetting> {

  /**
   * Creates the correct
   * {@link CommSettingFactory} for the current OS.
   * 
   * @return the factory for the current OS
   */
  public static CommSettingFactory<SerialPortSetting> create() {
    // Returns a new factory on each call. An unsupported OS throws UnsupportedOSTypeException
    // rather than returning null.
    switch (OSType.detect()) {
      case LINUX:
        return new LinuxSerialPortFactory();

      case WINDOWS:
        return new WindowsSerialPortFactory();

      case MACOSX:
        return new MacOsXSerialPortFactory();

      default:
        throw new UnsupportedOSTypeException("AbstractSerialPortFactory#create() does not support OSType "
            + OSType.detect() + "!");
    }

  }

  @Override
  public final List<SerialPortSetting> getAvailableCommSettings() {
    List<SerialPortSetting> serialPortSettingList = new ArrayList<SerialPortSetting>();
    // Creates one setting per detected name, in detection order. Every call detects again and
    // nothing is cached.
    for (String comPortName : getAvailablePortNames()) {
      serialPortSettingList.add(new SerialPortSetting(comPortName));
    }
    return serialPortSettingList;
  }

  @Override
  public final List<String> getAvailablePortNames() {
    // Final, so subclasses only supply detectAvailableSerialPortNames, and both public methods see
    // the same detection.
    return detectAvailableSerialPortNames();
  }

  /**
   * Detects the available serial ports of this system.
   * 
   * @return The available serial ports.
   */
  protected abstract List<String> detectAvailableSerialPortNames();

}
