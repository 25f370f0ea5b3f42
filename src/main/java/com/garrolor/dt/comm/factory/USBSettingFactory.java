package com.garrolor.dt.comm.factory;

import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commons.io.OSType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory class to provide instances of {@link SequelUsbSetting}s for those systems where the
 * Sequel Comm is used (currently Windows and Mac OS X).
 * 
 */
public final class USBSettingFactory {

  /** the instance. */
  private static USBSettingFactory instance;

  /**
   * Constructor.
   */
  private USBSettingFactory() {

  }

  /**
   * Provides the singleton instance of the factory.
   * 
   * @return the factory instance
   */
  public static synchronized USBSettingFactory instance() {
    // Created lazily under the class lock, so every caller gets the same factory.
    if (instance == null) {
      instance = new USBSettingFactory();
    }
    return instance;
  }

  /**
   * Determines the available {@link SequelUsbSetting}s.
   * 
   * @return the available {@link SequelUsbSetting}s
   */
  public final Collection<SequelUsbSetting> getSequelUSBSettings() {
    Collection<SequelUsbSetting> usbSettings = new ArrayList<SequelUsbSetting>();
    // Only Mac OS X and Windows get a setting, a single one built with "USB". Any other OS returns
    // an empty, modifiable list instead of throwing.
    switch (OSType.detect()) {
    case MACOSX:
    case WINDOWS:
      usbSettings.add(new SequelUsbSetting("USB"));
      break;
    default:
      break;
    }
    return usbSettings;
  }

}
