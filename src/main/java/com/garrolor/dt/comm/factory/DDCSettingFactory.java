package com.garrolor.dt.comm.factory;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.ati.linux.AtiDDCLinux;
import com.garrolor.dt.comm.ddc.ati.windows.AtiDDCWindows;
import com.garrolor.dt.comm.ddc.matrox.windows.MatroxDDCWindows;
import com.garrolor.dt.comm.ddc.mdm.linux.MdmDDCLinux;
import com.garrolor.dt.comm.ddc.nvidia.windows.NvidiaDDCWindows;
import com.garrolor.dt.comm.ddc.pci.PciDdc;
import com.garrolor.dt.comm.ddc.tritec.windows.TritecDDCWindows;
import com.garrolor.dt.comm.ddc.universal.linux.UniversalDDCLinux;
import com.garrolor.dt.comm.ddc.universal.windows.UniversalDDCWindows;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * This class provides factory methods to obtain the available DDC settings. You
 * may filter the obtained DDC settings by applying some filters.
 * 
 */
public final class DDCSettingFactory {

  /**
   * General interface to filter DDC settings.
   */
  public interface FilterDDCSetting extends Filter<DDCSetting> {

  }

  /**
   * static instance.
   */
  private static DDCSettingFactory instance;

  /**
   * Default Constructor.
   */
  private DDCSettingFactory() {

  }

  /**
   * Gets static instance.
   * 
   * @return instance
   */
  public static synchronized DDCSettingFactory instance() {
    // Created lazily inside a synchronized method, so concurrent first callers share one factory.
    if (instance == null) {
      instance = new DDCSettingFactory();
    }
    return instance;
  }

  /**
   * Provides a Filter that accepts all DDCSettings that can be successfully
   * leased and released from the {@link CommManager}.
   * 
   * @return accessible comm filter
   */
  public FilterDDCSetting getAccessibleCommFilter() {
    return new FilterDDCSetting() {

      @Override
      public boolean accept(DDCSetting commSetting) {
        // The lease is only a probe and is released at once, so acceptance means the Comm could be
        // opened at filter time, not that it stays available. Only ResourceException counts as
        // inaccessible; an IllegalStateException for a busy resource propagates to the caller.
        try {
          CommManager commManager = CommManagerFactory.getCommManager();
          // Per the CommManager contract, leasing opens the Comm, so this really touches the
          // device.
          Comm comm = commManager.leaseComm(commSetting);
          commManager.releaseComm(comm);
          return true;
        } catch (ResourceException e) {
          return false;
        }
      }

    };

  }

  /**
   * Provides a Filter that accepts all Comms that can supply the ScreenRectangle of a display enabled channel.
   * 
   * @see {@link CommSetting#getSuppliedScreenRectangle()}
   * @return ScreenRectangleProvider filter
   */
  public FilterDDCSetting getRectangleProvidingCommFilter() {
    return new FilterDDCSetting() {

      @Override
      public boolean accept(DDCSetting commSetting) {
        // Only settings that supply a non-null screen rectangle pass.
        if (commSetting.getSuppliedScreenRectangle() != null) {
          return true;
        }
        return false;
      }
    };
  }

  /**
   * Detects all supported DDC settings for this machine.
   * 
   * @param filters
   *                    the filters to apply
   * @return list of filtered DDC settings
   */
  public final Collection<? extends DDCSetting> getAllDDCSettings(FilterDDCSetting... filters) {
    Collection<DDCSetting> settings = new ArrayList<DDCSetting>();

    // Display-dependent settings come first, grouped per display number, followed by the
    // independent ones. Filters are applied inside each group, so each setting is tested once.
    for (DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
      settings.addAll(getDisplayNumberDependentDDCSettings(displayNumber, filters));
    }

    settings.addAll(getIndependentDDCSettings(filters));

    return settings;
  }

  /**
   * Detects and creates all display number dependent DDC settings that are available for the given display
   * number.
   * 
   * @param displayNumber
   *                          the display number
   * @param filters
   *                          the filters to apply
   * @return list of filtered DDC settings, empty if the display number is not available
   */
  public final Collection<? extends DDCSetting> getDisplayNumberDependentDDCSettings(DisplayNumber displayNumber,
      FilterDDCSetting... filters) {
    // An unavailable display number yields an immutable empty list, so callers must not add to the
    // result.
    if (!PlatformFunctions.isDisplayNumberAvailable(displayNumber)) {
      return Collections.emptyList();
    }
    Collection<DDCSetting> settings = new ArrayList<DDCSetting>();

    // The order of these calls fixes the order of the returned settings.
    settings.addAll(AtiDDCWindows.getAvailableSettings(displayNumber));
    settings.addAll(MatroxDDCWindows.getAvailableSettings(displayNumber));
    settings.addAll(NvidiaDDCWindows.getAvailableSettings(displayNumber));
    settings.addAll(TritecDDCWindows.getAvailableSettings(displayNumber));
    settings.addAll(UniversalDDCWindows.getAvailableSettings(displayNumber));
    settings.addAll(PciDdc.getAvailableSettings(displayNumber));

    Collection<? extends DDCSetting> filteredResult = CollectionHelper.applyFilters(settings, filters);
    return filteredResult;
  }

  /**
   * Detects and creates all display number independent DDC settings that are available for this machine.
   * 
   * @param filters
   *                    the filters to apply
   * @return list of filtered DDC settings
   */
  public final Collection<? extends DDCSetting> getIndependentDDCSettings(FilterDDCSetting... filters) {
    Collection<DDCSetting> settings = new ArrayList<DDCSetting>();

    settings.addAll(UniversalDDCLinux.getAvailableSettings());
    settings.addAll(MdmDDCLinux.getAvailableSettings());
    settings.addAll(AtiDDCLinux.getAvailableSettings());
    // PciDdc contributes here without a display number and also per display number in the
    // dependent group.
    settings.addAll(PciDdc.getAvailableSettings());

    return CollectionHelper.applyFilters(settings, filters);
  }

}
