package com.garrolor.dt.comm.ddc.ati.windows;

import com.garrolor.dt.comm.ddc.ati.AtiDDC;
import com.garrolor.dt.comm.ddc.ati.AtiDeviceConfiguration;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.SetupFunctionsException;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The <code>AtiDDCWindows</code> is an implementation to communicate with an ATI
 * e.g. Radeon graphics card on Windows.<br>
 * Additionally it provides functionality to identify the attached ATI card.
 * 
 */
public class AtiDDCWindows extends AtiDDC {

  /**
   * Creates an AtiDDCWindows.
   * 
   * @param atiSetting Resource identification needed to access the underlying
   * driver object properly.
   */
  public AtiDDCWindows(AtiDDCWindowsSetting atiSetting) {

    super(atiSetting);
  }

  /**
   * Finds the index of the display device whose name matches the device string
   * of the given display number.
   * 
   * @param displayNumber the display number to look for
   * @return the driver index, or null if none was found
   */
  private static Integer findDriverIndex(DisplayNumber displayNumber) {

    // Without SetupFunctionsWindows no index is found, and getAvailableSettings then returns an
    // empty list.
    if (SetupFunctionsWindows.isAvailable()) {
      String displayName = displayNumber.getDeviceString();
      Integer i = 0;
      SetupFunctionsWindows.DisplayDevice deviceInfo = null;
      // Device indices are tried from 0 upward until a device name equals the display's device
      // string. The first enumeration failure ends the search as not found.
      do {
        try {
          deviceInfo = SetupFunctionsWindows.enumDisplayDevices(i);
        } catch (SetupFunctionsException e) {
          deviceInfo = null;
          break;
        }

        // The device string is the receiver, so it must not be null.
        if (displayName.equals(deviceInfo.getDeviceName()))
          break;
        i++;
      } while (true);
      // deviceInfo is non-null only after the matching break, so i is the index of the matching
      // device.
      if (deviceInfo != null)
        return i;
    }
    return null;
  }

  /**
   * Returns a collection of {@link AtiDDCWindowsSetting} suitable for the
   * current computed detected by {@link AtiDDCWindows#getDeviceConfigurations}.
   * 
   * @param displayNumber the display number for which the configurations
   * shall be checked
   * @return see above
   */
  public static final List<AtiDDCWindowsSetting>
  getAvailableSettings(DisplayNumber displayNumber) {

    Integer index = findDriverIndex(displayNumber);
    if (index == null)
      return Collections.emptyList();

    try {
      List<AtiDDCWindowsSetting> result = new ArrayList<>();
      // An enumeration error discards any partial result and yields an empty list. This differs
      // from the Linux variant, which keeps what it has.
      for (AtiDeviceConfiguration configuration : AtiDDC.getDeviceConfigurations()) {
        // collect every configuration of the found driver
        if (configuration.getDriverIndex() == index) {
          result.add(new AtiDDCWindowsSetting(displayNumber, configuration));
        }
      }
      return result;
    } catch (ResourceException e) {
      return Collections.emptyList();
    }
  }
}
