package com.garrolor.dt.comm.ddc.ati.linux;

import com.garrolor.dt.comm.ddc.ati.AtiDDC;
import com.garrolor.dt.comm.ddc.ati.AtiDeviceConfiguration;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The <code>AtiDDCLinux</code> is an implementation to communicate with an ATI
 * e.g. Radeon graphics card on Linux.
 * 
 */
public class AtiDDCLinux extends AtiDDC {

  /**
   * Creates an AtiDDCLinux.
   * 
   * @param atiSetting Resource identification needed to access the underlying
   * driver object properly.
   */
  public AtiDDCLinux(AtiDDCLinuxSetting atiSetting) {
    super(atiSetting);
  }

  /**
   * Returns a collection of {@link AtiDDCLinuxSetting} suitable for the
   * current computed detected by {@link AtiDDCLinux#getDeviceConfigurations}.
   * 
   * @return see above
   */
  public static final Collection<AtiDDCLinuxSetting> getAvailableSettings() {

    // the Windows library being loaded means this is not Linux
    if (JNILoader.isLibraryLoaded(SetupFunctionsWindows.class))
      return Collections.emptyList();

    // The list is created outside the try so a ResourceException partway through still returns the
    // settings collected so far. It is empty if enumeration fails at once.
    Collection<AtiDDCLinuxSetting> resultList = new ArrayList<>();
    try {
      // Every configuration is wrapped without filtering by display number.
      for (AtiDeviceConfiguration configuration : AtiDDC.getDeviceConfigurations()) {
        resultList.add(new AtiDDCLinuxSetting(configuration));
      }
      return resultList;
    } catch (ResourceException e) {
      return resultList;
    }
  }
}
