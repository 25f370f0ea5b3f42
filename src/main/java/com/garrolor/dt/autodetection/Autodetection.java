/*
 * Detects attached monitors and measurement devices. It gathers candidate comm settings (DDC,
 * serial ports and several USB kinds), runs one detection callable per comm on the shared
 * executor, and collects the settings they report. Monitor results are then deduplicated, mapped
 * to operating system screens, bundled and merged into the monitor manager. performFullDetection
 * is the path doCall takes after switching the database mode to OFFLINE; it runs detectMonitors
 * before detectMDevs and stores the found monitors in the refining info, so their provided comm
 * ports are probed for measurement devices too. A single lazily created observer is shared by
 * every detection pass, and its expected count and timeout are reset before each pass.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.api.DdcSettingsComparator;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.factory.USBSettingFactory;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.comm.serialport.AbstractSerialPortFactory;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commdevice.api.CommDeviceManagerServiceSyncSource;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DatabaseMode;
import com.garrolor.dt.commdevice.api.DatabaseModeChangeEvent;
import com.garrolor.dt.commons.concurrent.AbstractInterruptibleCallable;
import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenParameters;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.serialnumber.SerialNumberStringConverter;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.manager.MeasurementDeviceManager;
import com.garrolor.dt.mdev.manager.MeasurementDeviceManagerBean;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.ManuallyMappableMonitor;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsb;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiResLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiresLCDSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoDdcMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsb;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorUsbUtils;
import com.garrolor.dt.monitor.manager.MonitorManager;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Class for the automatic detection of monitors and measurement devices.
 */
public class Autodetection extends AbstractInterruptibleCallable<AutodetectionResult> {

  /**
   * Decides which device classes, counts, timeouts and search options apply. detectMonitors and
   * performFullDetection write back into it, so its state changes between calls.
   */
  private AutodetectionRefiningInfo autodetectionRefiningInfo;
  /**
   * Filled by getAvailableScreenParameters on first use and never refreshed, so a display change
   * after that is not seen by this instance.
   */
  private List<ScreenParameters> availableScreenParameters;
  /**
   * Receives device notifications from the detection callables. It is created by
   * getObserverCallable and reused by every detect pass, which reconfigures it each time.
   */
  private DetectionObserverImpl observerCallable;

  /**
   * Instantiates a new autodetection.
   *
   * @param autodectionRefiningInfo the autodection refining info
   * @param progressListeners the progress listeners
   */
  public Autodetection(AutodetectionRefiningInfo autodectionRefiningInfo,
      ProgressListener... progressListeners) {
    super(null, progressListeners);
    // Rejects a null refining info here; setAutodetectionRefiningInfo makes no such check.
    Verify.notNull("autodectionRefiningInfo", autodectionRefiningInfo);
    this.autodetectionRefiningInfo = autodectionRefiningInfo;
  }

  /**
   * Instantiates a new autodetection.
   *
   * @param progressListeners the progress listeners
   */
  public Autodetection(ProgressListener... progressListeners) {
    // Delegates with the refining info from AutodetectionRefiningInfo.createDefault.
    this(AutodetectionRefiningInfo.createDefault(), progressListeners);
  }

  /**
   * Adopts the values from previously detected devices.
   *
   * @param foundValues the found values
   */
  public final void adoptPreviousDeviceSpecifications(AutodetectionResult foundValues) {
    // Compares every new monitor with every previous one. When several previous settings match the
    // same new one, each match overwrites the values, so the last match in iteration order wins.
    for (final MonitorSetting newSetting : foundValues.getFoundMonitors()) {
      for (final MonitorSetting previousSetting : getAutodetectionRefiningInfo()
          .getPreviousMonitors()) {
        adoptMonitorSettingIfApplicable(previousSetting, newSetting);
      }
    }
    // Same cross product for measurement devices. Here a match needs an equal device class and an
    // equal comm setting.
    for (final MeasurementDeviceSetting newSetting : foundValues.getFoundMDevs()) {
      for (final MeasurementDeviceSetting previousSetting : getAutodetectionRefiningInfo()
          .getPreviousMDevs()) {
        adoptMDevSettingIfApplicable(previousSetting, newSetting);
      }
    }
  }

  /**
   * restore Autodatabase-Mode.
   */
  public final void cancelManualMapping() {
    // Only raises the ONLINE database mode event through restoreSettings; no monitor mapping is
    // undone here.
    restoreSettings();
  }

  /**
   * {@inheritDoc}
   *
   * do nothing (override)
   */
  @Override
  public final void cleanUp(boolean abnormalTermination) {
  }

  /**
   * Detects all connected measurement devices.
   *
   * @return the detection result
   */
  public final AutodetectionResult detectMDevs() {
    // Commits by default: the measurement device manager is emptied before detection and the
    // results are merged into it afterwards.
    return detectMDevs(true);
  }

  /**
   * Detects all connected measurement devices.
   *
   * @param commitChanges the commit changes
   * @return the detection result
   */
  public final AutodetectionResult detectMDevs(boolean commitChanges) {
    if (commitChanges) {
      // Emptying the manager first means the later merge leaves only devices found in this run.
      getMeasurementDeviceManager().removeAll();
    }
    cancelHook();

    // out point for measurement
    final long startTime = System.currentTimeMillis();

    getProgressSupport().increment("detecting measurement devices...");

    List<CommSettingContainer> commsToCheck = new ArrayList<CommSettingContainer>();

    // Holds the monitors that performFullDetection stored from detectMonitors. Each monitor that
    // provides a comm port adds that port as a candidate in its own detection group.
    final Collection<MonitorSetting> availableMonitors =
        getAutodetectionRefiningInfo().getAvailableMonitors();

    for (final MonitorSetting setting : availableMonitors) {
      if (setting.getProvidedCommPortSetting() == null) {
        continue;
      }
      commsToCheck.add(new CommSettingContainer(setting.getProvidedCommPortSetting(),
          new CommDetectionGroup()));
    }

    // Serial port probing is optional here, while Sequel USB settings are always added.
    if (getAutodetectionRefiningInfo().isSearchForSerialPortMDevsEnabled()) {
      commsToCheck.addAll(getSerialPortSettingContainers());
    }

    commsToCheck.addAll(getSequelUSBSettingContainers());

    // Keeps the first container for each physical port id. A monitor-provided port therefore wins
    // over a plain serial or USB entry for the same port, because those are appended after it.
    commsToCheck = removeDuplicateEntries(commsToCheck);

    // initialize the AutodetectionInfo here
    ExtendedAutodetectionInfo extendedADInfo;
    // Bundles the refining info, device classes, containers, expected count and timeout; detect
    // hands the count and timeout on to the shared observer.
    extendedADInfo = new ExtendedAutodetectionInfo();
    extendedADInfo.setAutodetectionRefiningInfo(getAutodetectionRefiningInfo());
    extendedADInfo.setCommDeviceClassesToCheck(getAutodetectionRefiningInfo()
        .getMDevClassesToDetect());
    extendedADInfo.setCommSettingContainers(commsToCheck);
    extendedADInfo.setExpectedDeviceCount(getAutodetectionRefiningInfo().getMdevCountToDetect());
    extendedADInfo.setTimeoutMs(getAutodetectionRefiningInfo().getMdevDetectionTimeout());

    // detection of the measurement devices
    final AutodetectionResult detectionResult = detect(extendedADInfo);
    // Blacklisted devices are removed before device properties are read and before the merge, so
    // they are neither queried nor stored.
    detectionResult.removeBlacklistedMeasurementDevices();

    // store the measured time for detection
    detectionResult.setElapsedDetectionTime(System.currentTimeMillis() - startTime);

    cancelHook();

    // Reads device ids and names. Settings whose properties cannot be read are removed from the
    // collection passed in, ahead of the merge.
    applyDevicePropertiesToSettings(detectionResult.getFoundMDevs());

    if (commitChanges) {
      // merge reads getFoundMDevs again, after applyDevicePropertiesToSettings has removed
      // unreadable entries from the collection it was given.
      getMeasurementDeviceManager().merge(detectionResult.getFoundMDevs());
    }

    // Closing comes after applyDevicePropertiesToSettings, which talks to the devices over these
    // comms. Provided serial ports and Sequel USB comms are skipped by closeComms.
    closeComms(commsToCheck);

    return detectionResult;
  }

  /**
   * Detects all connected monitors.
   *
   * @return the autodetection result
   */
  public final AutodetectionResult detectMonitors() {
    cancelHook();

    // out point for measurement
    final long startTime = System.currentTimeMillis();

    // 99 serves as the count when all monitors are wanted. It is written into the shared refining
    // info, so it persists for later calls and drives the bus remainder below; for example, 2
    // found monitors leave 97 to detect, so the bus pass still runs when enabled.
    if (getAutodetectionRefiningInfo().isSearchForAllMonitorsEnabled()) {
      getAutodetectionRefiningInfo().setMonitorCountToDetect(99);
    }

    getProgressSupport().increment("checking previous monitors...");

    List<CommSettingContainer> commsToCheck = new ArrayList<CommSettingContainer>();

    getProgressSupport().increment("detecting available communication ports...");

    // Candidates are added in the order DDC, serial ports, then Nanao USB. Unlike detectMDevs, no
    // removal by physical port id is done here.
    commsToCheck.addAll(getDDCSettings());
    commsToCheck.addAll(getSerialPortSettingContainers());
    commsToCheck.addAll(getNanaoUsbSettingContainers());

    ExtendedAutodetectionInfo extendedADInfo;
    extendedADInfo = new ExtendedAutodetectionInfo();
    extendedADInfo.setAutodetectionRefiningInfo(getAutodetectionRefiningInfo());
    extendedADInfo.setCommSettingContainers(commsToCheck);
    extendedADInfo.setTimeoutMs(getAutodetectionRefiningInfo().getMonitorDetectionTimeout());
    extendedADInfo.setExpectedDeviceCount(getAutodetectionRefiningInfo().getMonitorCountToDetect());
    extendedADInfo.setCommDeviceClassesToCheck(getAutodetectionRefiningInfo()
        .getMonitorClassesToDetect());

    // detection of the monitors
    getProgressSupport().increment("detecting monitors...");

    // First pass, covering the comm-based monitors.
    AutodetectionResult detectionResult = detect(extendedADInfo);

    // Advances progress by two units per OS screen, matching the getMonitorCount() * 2 reserved in
    // initializeProgressParameters.
    getProgressSupport().increment(getMonitorCount() * 2);
    // Example: a count of 3 with 1 monitor found gives 2, so the bus pass expects 2 notifications.
    // A negative value skips the bus pass.
    final int commMonitorsLeftToDetect =
        getAutodetectionRefiningInfo().getMonitorCountToDetect()
            - detectionResult.getMonitorCount();

    if (commMonitorsLeftToDetect > 0 && getAutodetectionRefiningInfo()
        .isSearchForBusMonitorsEnabled()) {
      getProgressSupport().increment("detecting bus monitors...");
      // The same info object is reused, so only the expected count and timeout change; the comm
      // devices to ignore carry over.
      extendedADInfo.setExpectedDeviceCount(commMonitorsLeftToDetect); // override DDC monitor count
      extendedADInfo.setTimeoutMs(getAutodetectionRefiningInfo().getBusMonitorDetectionTimeout());
      // detectBusMonitors builds its own serial port list; commsToCheck is not used for this pass.
      detectionResult.add(detectBusMonitors(extendedADInfo));
      getProgressSupport().increment(4);
    }

    // Both USB searches below depend on this one flag, matching the 2 progress units reserved for
    // it in initializeProgressParameters.
    if (getAutodetectionRefiningInfo().isSearchForHiResUSBMonitorsEnabled()) {
      getProgressSupport().increment("detecting HiRes monitors at USB...");
      detectionResult.add(detectHiResUSBMonitors());
      getProgressSupport().increment(1);

      detectionResult.add(detectRealtekUsbMonitors());
      getProgressSupport().increment(1);
    }

    getProgressSupport().increment(1);

    // Duplicates are removed before the offline placeholders are added, so those placeholders
    // never take part in the serial number comparison.
    detectionResult = removeDuplicateMonitorSettings(detectionResult);
    detectionResult.removeBlacklistedMonitors();
    // create offline monitor settings for every given missing monitor dimension
    detectionResult.add(createMissingMonitors(detectionResult));

    // Mapping runs over every found monitor, placeholders included, and stores the MappingInfo in
    // the result.
    detectionResult = mapMonitors(detectionResult);

    // Must follow mapMonitors, because bundleMonitors frees screens in the MappingInfo that
    // mapMonitors stored.
    detectionResult = bundleMonitors(detectionResult);

    // store the measured time for detection
    detectionResult.setElapsedDetectionTime(System.currentTimeMillis() - startTime);

    cancelHook();

    // Properties are read only after mapping; settings that fail are removed from the collection
    // passed in before the merge reads getFoundMonitors again.
    applyDevicePropertiesToSettings(detectionResult.getFoundMonitors());

    getMonitorManager().merge(detectionResult.getFoundMonitors());
    // Called after the merge, once the manager holds this run's monitors.
    getMonitorManager().resetOperatingSystemLookUpTables();
    // Closes the monitor candidates after their devices were queried; provided serial and Sequel
    // USB comms stay open.
    closeComms(commsToCheck);
    return detectionResult;
  }

  /**
   * Gets the instance of the refining info.
   *
   * @return the autodetection refining info
   */
  public final AutodetectionRefiningInfo getAutodetectionRefiningInfo() {
    return autodetectionRefiningInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getEstimatedRunningTimeInSeconds() {
    // Fixed estimate that does not depend on the number of comms or screens.
    return 20;
  }

  /**
   * Returns the number of monitors which are connected to the OS.
   *
   * @return the monitor count
   */
  public final int getMonitorCount() {
    // Counts entries in the cached screen list, so the value stays the same for the life of this
    // instance.
    return getAvailableScreenParameters().size();
  }

  /**
   * Performs automatic detection of attached devices (both monitors and measurement devices).
   *
   * @return the detection result
   */
  public final AutodetectionResult performFullDetection() {
    // Sets the progress maximum before detectMonitors and detectMDevs start incrementing.
    initializeProgressParameters();

    // out point for measurement
    final long startTime = System.currentTimeMillis();

    final AutodetectionResult detectionResult = detectMonitors();
    // Hands the found monitors to detectMDevs, which probes the comm ports they provide.
    getAutodetectionRefiningInfo().setAvailableMonitors(detectionResult.getFoundMonitors());
    // detectMDevs() commits, so the measurement device manager ends up holding only this run's
    // devices.
    detectionResult.add(detectMDevs());

    // store the measured time for detection
    detectionResult.setElapsedDetectionTime(System.currentTimeMillis() - startTime);

    // Progress is finished only here, not by detectMonitors or detectMDevs alone.
    getProgressSupport().finish("autodetection finished.");
    return detectionResult;
  }

  /**
   * Sets the instance for the refining info.
   *
   * @param autodetectionRefiningInfo the new autodetection refining info
   */
  public final void setAutodetectionRefiningInfo(
      final AutodetectionRefiningInfo autodetectionRefiningInfo) {
    // Unlike the constructor, no null check is made.
    this.autodetectionRefiningInfo = autodetectionRefiningInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final AutodetectionResult doCall() {
    // Switches to OFFLINE before detection. Only restoreSettings, reached through
    // cancelManualMapping, raises ONLINE again.
    EventManagerBean.instance().raiseEvent(new DatabaseModeChangeEvent(DatabaseMode.OFFLINE));
    return performFullDetection();
  }

  /**
   * Gets the available screen rectangles.
   *
   * @return the available screen rectangles
   */
  protected final List<ScreenParameters> getAvailableScreenParameters() {
    // Computed once from the current display numbers and reused afterwards.
    if (availableScreenParameters == null) {
      availableScreenParameters =
          ScreenParametersFactory.instance().getAvailableScreenParameters(
              PlatformFunctions.getDisplayNumbers());
    }
    return availableScreenParameters;
  }

  /**
   * Returns a Collection of CommSetting instances which might have a connected DDC monitor.
   *
   * @return the DDC settings
   */
  protected final List<CommSettingContainer> getDDCSettings() {
    final List<CommSettingContainer> ddcSettingsToCheck = new ArrayList<CommSettingContainer>();

    // All DDC settings of one display number share a single detection group. Settings from
    // getIndependentDDCSettings each get a group of their own.
    for (final DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
      final CommDetectionGroup screenGroup = new CommDetectionGroup();
      for (final CommSetting commSetting : DDCSettingFactory.instance()
          .getDisplayNumberDependentDDCSettings(displayNumber,
              DDCSettingFactory.instance().getAccessibleCommFilter())) {
        ddcSettingsToCheck.add(new CommSettingContainer(commSetting, screenGroup));
      }
    }
    for (final CommSetting device : DDCSettingFactory.instance().getIndependentDDCSettings()) {
      ddcSettingsToCheck.add(new CommSettingContainer(device, new CommDetectionGroup()));
    }
    return ddcSettingsToCheck;
  }

  /**
   * Gets the measurement device manager.
   *
   * @return the measurement device manager
   */
  protected final MeasurementDeviceManager getMeasurementDeviceManager() {
    return MeasurementDeviceManagerBean.getInstance();
  }

  /**
   * Gets the monitor manager.
   *
   * @return the monitor manager
   */
  protected final MonitorManager getMonitorManager() {
    return MonitorManagerBean.getInstance();
  }

  /**
   * Gets the nanao usb setting containers.
   */
  protected final List<CommSettingContainer> getNanaoUsbSettingContainers() {
    final List<CommSettingContainer> nanaoUsbToCheck = new ArrayList<CommSettingContainer>();
    // Each serial number yields one NanaoUsbSetting in its own detection group.
    final Collection<String> serialNumbers = NanaoUsb.findNanaoSerialNumbers();
    for (final String serialNumber : serialNumbers) {
      final CommDetectionGroup eizoCommGroup = new CommDetectionGroup();
      nanaoUsbToCheck.add(new CommSettingContainer(new NanaoUsbSetting(serialNumber),
          eizoCommGroup));
    }
    return nanaoUsbToCheck;
  }

  /**
   * Gets the comm settings.
   */
  protected final List<CommSettingContainer> getSerialPortSettingContainers() {
    final List<CommSettingContainer> serialPortsToCheck = new ArrayList<CommSettingContainer>();
    // Each available serial port gets its own detection group.
    final List<SerialPortSetting> availableSerialPortSettings =
        AbstractSerialPortFactory.create().getAvailableCommSettings();
    for (final SerialPortSetting serialPortSetting : availableSerialPortSettings) {
      serialPortsToCheck.add(new CommSettingContainer(serialPortSetting, new CommDetectionGroup()));
    }
    return serialPortsToCheck;
  }

  /**
   * Restore measurment device database manager and online state.
   */
  protected final void restoreSettings() {
    // Restores the measurement device database manager
    EventManagerBean.instance().raiseEvent(
        new DatabaseModeChangeEvent(DatabaseMode.ONLINE, CommDeviceManagerServiceSyncSource.DATABASE));
  }

  private final void adoptMDevSettingIfApplicable(MeasurementDeviceSetting oldSetting,
      final MeasurementDeviceSetting settingToModify) {
    // These asserts run only when assertions are enabled.
    assert oldSetting != null : "oldSetting is null.";
    assert settingToModify != null : "settingToModify is null.";
    // Only the device name is copied, and only when both device class and comm setting are equal.
    if (!oldSetting.getDeviceClass().equals(settingToModify.getDeviceClass())) {
      return;
    } else if (!oldSetting.getCommSetting().equals(settingToModify.getCommSetting())) {
      return;
    }
    settingToModify.setDeviceName(oldSetting.getDeviceName());
  }

  /**
   * Adopts the MonitorSetting parameters from oldSetting to newSetting if both are applicable to
   * the same monitor. It adopts the following parameters:
   * <ul>
   * <li>Device type, inventory number, serial number, manufacturer, color type, technology and
   * warm-up time (for offline monitors)</li>
   * <li>DeviceName (for the same device class)</li>
   * </ul>
   *
   * @param oldSetting the old setting
   * @param newSetting the new setting
   */
  private final void adoptMonitorSettingIfApplicable(MonitorSetting oldSetting,
      final MonitorSetting newSetting) {
    assert oldSetting != null : "oldSetting is null.";
    assert newSetting != null : "settingToModify is null.";

    // Screen indices must be equal or both null; for example, an old index paired with a null new
    // index is no match.
    if (oldSetting.getScreenIndex() != null) {
      if (!oldSetting.getScreenIndex().equals(newSetting.getScreenIndex())) {
        return;
      }
    } else if (newSetting.getScreenIndex() != null) {
      return;
    }
    // Physical port ids must also be equal.
    if (!oldSetting.getCommSetting().getPhysicalPortId()
        .equals(newSetting.getCommSetting().getPhysicalPortId())) {
      return;
    }
    // Offline details are copied even when device classes differ, since the class check comes
    // after this block.
    if (oldSetting instanceof OfflineMonitorSetting
        && newSetting instanceof OfflineMonitorSetting) {
      final OfflineMonitorSetting oldOfflineMonitorSetting = (OfflineMonitorSetting) oldSetting;
      final OfflineMonitorSetting newOfflineMonitorSetting = (OfflineMonitorSetting) newSetting;
      newOfflineMonitorSetting.setDeviceType(oldOfflineMonitorSetting.getDeviceType());
      newOfflineMonitorSetting.setInventoryNumber(oldOfflineMonitorSetting.getInventoryNumber());
      newOfflineMonitorSetting.setSerialNumber(oldOfflineMonitorSetting.getSerialNumber());
      newOfflineMonitorSetting.setManufacturer(oldOfflineMonitorSetting.getManufacturer());
      newOfflineMonitorSetting.setMonitorColorType(oldOfflineMonitorSetting.getMonitorColorType());
      newOfflineMonitorSetting.setMonitorTechnology(oldOfflineMonitorSetting
          .getMonitorTechnology());
      newOfflineMonitorSetting
          .setMonitorWarmUpTime(oldOfflineMonitorSetting.getMonitorWarmUpTime());
    }

    // The device name is adopted only within the same device class.
    if (!oldSetting.getDeviceClass().equals(newSetting.getDeviceClass())) {
      return;
    }
    newSetting.setDeviceName(oldSetting.getDeviceName());
  }

  /**
   * Apply comm setting provided screen rectangles.
   *
   * @param monitorSettings the monitor settings
   */
  private void applyCommSettingProvidedScreenRectangles(Collection<MonitorSetting> monitorSettings) {
    // Resolves provided serial ports first, so the rectangle is looked up for the setting at the
    // end of the provider chain.
    for (final MonitorSetting monitorSetting : monitorSettings) {
      final CommSetting commSetting = getActualCommSetting(monitorSetting.getCommSetting());
      monitorSetting.setScreenBounds(ScreenParametersFactory.instance()
          .getValidatedScreenRectangle(commSetting));
    }
  }

  /**
   * Reads each setting's device id and name and stores them in the setting. Settings whose
   * properties cannot be read are removed.
   *
   * @param commDeviceSettings the comm device settings
   */
  private final void applyDevicePropertiesToSettings(
      final Collection<? extends CommDeviceSetting> commDeviceSettings) {
    final Iterator<? extends CommDeviceSetting> iter = commDeviceSettings.iterator();
    while (iter.hasNext()) {
      final CommDeviceSetting setting = iter.next();
      // checkConnection runs before the try block. Only a ResourceException from reading the id or
      // resetting the name leads to removal.
      setting.getDevice().checkConnection();
      try {
        setting.setDeviceId(setting.getDevice().getDeviceId());
        setting.resetDeviceName();
      } catch (final ResourceException e) {
        LogHelper.error(this, e, "error getting deviceId or deviceName");
        // Removes through the iterator, so the passed collection shrinks in place.
        iter.remove();
      }
      // This check follows the catch, so a setting just removed still gets resetCommDevice unless
      // it is an AbstractNanaoDdcMonitorSetting.
      if (!(setting instanceof AbstractNanaoDdcMonitorSetting)) {
        setting.resetCommDevice();
      }
    }
  }

  /**
   * Bundle monitors.
   */
  private AutodetectionResult bundleMonitors(AutodetectionResult detectionResult) {
    // Only AbstractLaDisSetting monitors are bundled. The map is keyed by such a monitor and holds
    // the offline setting paired with it.
    final Map<MonitorSetting, OfflineMonitorSetting> bundledResults =
        MonitorBundler.bundleMonitorWithOffline(detectionResult.getFoundMonitors(),
            new Filter<MonitorSetting>() {

              @Override
              public boolean accept(MonitorSetting e) {
                return e instanceof AbstractLaDisSetting;

              }
            });

    for (MonitorSetting monitorSetting : bundledResults.keySet()) {
      final OfflineMonitorSetting offlineMonitorSetting = bundledResults.get(monitorSetting);
      // The paired offline setting leaves the found monitors, so only the bundled monitor remains.
      detectionResult.getFoundMonitors().remove(offlineMonitorSetting);
      final MappingInfo mappingInfo = detectionResult.getMappingInfo();
      // Frees the offline setting's screen by index, passing a null rectangle.
      mappingInfo.removeAssignedScreenParameters(offlineMonitorSetting.getScreenIndex(), null);
    }
    return detectionResult;
  }

  /**
   * Closes the comm connections for the given comm settings.
   *
   * @param commSettingContainerList the comm setting container list
   */
  private void closeComms(List<CommSettingContainer> commSettingContainerList) {
    // Each comm is leased, closed and released, with the release in finally so a failed close
    // still returns the lease.
    final CommManager commManager = CommManagerFactory.getCommManager();
    for (final CommSettingContainer commSettingContainer : commSettingContainerList) {
      final CommSetting commSetting = commSettingContainer.getCommSetting();
      // provided serial ports and Sequel USB comms are not closed here
      if (commSetting instanceof ProvidedSerialPortSetting
          || commSetting instanceof SequelUsbSetting) {
        continue;
      }
      try {
        final Comm comm = commManager.leaseComm(commSetting);
        try {
          comm.close();
        } finally {
          commManager.releaseComm(comm);
        }
      } catch (ResourceException e) {
        // A ResourceException from leasing or closing is only logged at debug level, and the loop
        // goes on to the next comm.
        LogHelper.debug(this, "could not close comm ".concat(String.valueOf(commSetting)));
      }
    }
  }

  /**
   * Creates an offline monitor setting for each screen without a detected monitor.
   *
   * @param detectionResult the DetectionResult
   * @return the list
   */
  private List<CommDeviceSetting> createMissingMonitors(AutodetectionResult detectionResult) {
    final List<CommDeviceSetting> missingMonitorsList = new ArrayList<CommDeviceSetting>();
    // Example: 3 screens and 1 detected monitor give 2 placeholders. With more monitors than
    // screens the count is negative and none are added.
    final int missingMonitorCount = getMonitorCount() - detectionResult.getMonitorCount();
    for (int i = 0; i < missingMonitorCount; i++) {
      missingMonitorsList.add(new OfflineMonitorSetting());
    }
    return missingMonitorsList;
  }

  /**
   * Synchronized on this, as is the other detect overload, so detection passes of one instance do
   * not overlap; this overload reenters the other.
   */
  private synchronized AutodetectionResult detect(final ExtendedAutodetectionInfo extendedADInfo) {
    cancelHook();

    // Threads to detect comm devices
    final List<DeviceDetectionCallable> callableList = new ArrayList<DeviceDetectionCallable>();

    // Configures the shared observer before the callables are built, since each callable gets a
    // reference to it.
    getObserverCallable().setNotificationsToWaitFor(extendedADInfo.getExpectedDeviceCount());
    getObserverCallable().setTimeout(extendedADInfo.getTimeoutMs());

    // removeUsedComms removes entries from the list it receives, so the containers held by
    // extendedADInfo are trimmed in place.
    List<CommSettingContainer> commsToCheck =
        removeUsedComms(extendedADInfo.getCommSettingContainers(),
            extendedADInfo.getCommDeviceSettingsToIgnore());

    // Create a detection callable for each comm to check
    for (final CommSettingContainer commSettingContainer : commsToCheck) {

      // One callable per remaining comm, each checking the configured device classes.
      callableList.add(DetectionCallableFactory.create(commSettingContainer,
          extendedADInfo.getCommDeviceClassesToCheck(), getObserverCallable()));

    }

    return detect(callableList, getObserverCallable());
  }

  /**
   * Runs every callable through invokeAll, which returns once all have finished, then flattens
   * their setting lists into one result.
   */
  private synchronized AutodetectionResult detect(
      final List<DeviceDetectionCallable> detectionCallableList, DetectionObserverImpl observer) {

    cancelHook();

    // out point for measurement
    final long startTime = System.currentTimeMillis();

    // For getting the device detection results as future
    List<Future<List<CommDeviceSetting>>> threadResultList = null;

    // List of the devices found
    List<CommDeviceSetting> foundDevices = null;

    // Prepare observer callable
    observer.prepare();

    // startup detectionCallableList and wait for all threads to terminate
    try {
      threadResultList = ExecutorServiceBean.getInstance().invokeAll(detectionCallableList);
    } catch (final InterruptedException e) {
      // On interrupt the observer waits for no more notifications, and each callable is polled
      // every 10 ms until it stops running before cancellation is reported.
      observer.setNotificationsToWaitFor(0);
      for (final DeviceDetectionCallable callable : detectionCallableList) {
        while (callable.isRunning()) {
          ThreadHelper.uninterruptableSleep(10L);
        }
      }
      throw new CancellationException(e.getMessage());
    }

    // *** iterate thread result list and catch possible exceptions
    foundDevices = new ArrayList<CommDeviceSetting>();
    // A failed future adds nothing: NoDeviceFoundException is logged as a message only, other
    // causes with their stack trace, and the loop continues.
    for (int i = 0; i < threadResultList.size(); i++) {

      List<CommDeviceSetting> deviceSettingList = null;

      try {
        // test for canceled threads
        if (threadResultList.get(i).isCancelled()) {
          // A cancelled future is only logged here; its get() then throws CancellationException,
          // which is not caught and leaves this method.
          LogHelper.debug(this, "canceled thread");
        }

        deviceSettingList = threadResultList.get(i).get();

      } catch (final InterruptedException e) {
        LogHelper.debug(this,
            "InterruptedException was thrown while getting an element from the threadResultList.");
        throw new CancellationException(
            "InterruptedException was thrown while getting an element from the threadResultList.");
      } catch (final ExecutionException e) {
        if (e.getCause() instanceof NoDeviceFoundException) {
          LogHelper.debug(this, e.getCause().getMessage());
        } else {
          LogHelper.debug(this, e, "error testing canceled Thread ");
        }
      }

      if (deviceSettingList != null) {
        for (final CommDeviceSetting deviceSetting : deviceSettingList) {
          foundDevices.add(deviceSetting);
        }
      }

    }

    // The status comes from the observer; the elapsed time covers this pass only.
    return new AutodetectionResult(foundDevices, observer.getStatus(),
        System.currentTimeMillis() - startTime);
  }

  /**
   * Builds a SerialBusDetectionCallable for each available serial port. The devices to ignore are
   * passed to each callable rather than filtered through removeUsedComms.
   */
  private AutodetectionResult detectBusMonitors(ExtendedAutodetectionInfo extendedADInfo) {
    cancelHook();

    // Threads to detect comm devices
    final List<DeviceDetectionCallable> callableList = new ArrayList<DeviceDetectionCallable>();

    getObserverCallable().setNotificationsToWaitFor(extendedADInfo.getExpectedDeviceCount());
    getObserverCallable().setTimeout(extendedADInfo.getTimeoutMs());

    // First get the serial port settings ...
    final List<SerialPortSetting> commSettings =
        AbstractSerialPortFactory.create().getAvailableCommSettings();
    // ... then create the CommSettingsContainer from that (which contains the CommGroup on top)
    for (final SerialPortSetting serialPortSetting : commSettings) {
      final CommSettingContainer commSettingContainer =
          new CommSettingContainer(serialPortSetting, new CommDetectionGroup());

      callableList.add(new SerialBusDetectionCallable(commSettingContainer, extendedADInfo
          .getAutodetectionRefiningInfo().getBusMonitorClassesToDetect(), extendedADInfo
          .getCommDeviceSettingsToIgnore(), getObserverCallable()));
    }

    return detect(callableList, getObserverCallable());
  }

  /**
   * Each serial number is wrapped as a HiResUsbSetting inside a dummy setting whose device runs
   * detect. A ResourceException skips only that serial number.
   */
  private AutodetectionResult detectHiResUSBMonitors() {
    cancelHook();
    final AutodetectionResult result = new AutodetectionResult();

    final Collection<String> serialNumbers = HiResUsb.findHiResSerialNumbers();
    for (final String serialNumber : serialNumbers) {
      final HiResUsbSetting hiResUsbSetting = new HiResUsbSetting(serialNumber);
      final DummyHiresLCDSetting dummyHiresLCDSetting = new DummyHiresLCDSetting();
      dummyHiresLCDSetting.setCommSetting(hiResUsbSetting);
      final DummyHiResLCD dummyHiResLCD = new DummyHiResLCD(dummyHiresLCDSetting);
      try {
        result.add(dummyHiResLCD.detect());
      } catch (ResourceException e) {
        LogHelper.debug(this, e, "error detecting dummyHires LCD");
      }
    }
    return result;
  }

  /**
   * A ResourceException is logged at debug level and the settings collected so far are returned.
   */
  private AutodetectionResult detectRealtekUsbMonitors() {
    final AutodetectionResult result = new AutodetectionResult();
    final RealtekMonitorUsbUtils utils = new RealtekMonitorUsbUtils();
    try {
      for (final RealtekMonitorSetting setting : utils.findRealtekMonitors()) {
        result.add(setting);
      }
    } catch (final ResourceException e) {
      LogHelper.debug(this, e, "error detecting Realtek LCD");
    }
    return result;
  }

  // resolves provided serial port settings to the comm setting of their provider
  private CommSetting getActualCommSetting(CommSetting commSetting) {
    CommSetting result = commSetting;
    // Loops until the setting is no longer provided, so nested providers resolve through several
    // levels.
    while (result instanceof ProvidedSerialPortSetting) {
      result = ((ProvidedSerialPortSetting) result).getPortProviderSetting().getCommSetting();
    }
    return result;
  }

  /**
   * Created on first use and kept for every later pass.
   */
  private DetectionObserverImpl getObserverCallable() {
    if (observerCallable == null) {
      observerCallable = new DetectionObserverImpl();
    }
    return observerCallable;
  }

  private List<? extends CommSettingContainer> getSequelUSBSettingContainers() {
    final List<CommSettingContainer> sequelUSBSettingContainers =
        new ArrayList<CommSettingContainer>();
    // Each Sequel USB setting gets its own detection group.
    for (final CommSetting commSetting : USBSettingFactory.instance().getSequelUSBSettings()) {
      sequelUSBSettingContainers
          .add(new CommSettingContainer(commSetting, new CommDetectionGroup()));
    }
    return sequelUSBSettingContainers;
  }

  private void initializeProgressParameters() {
    // TODO: progressSupport auslagern?
    int maxValue = getMonitorCount() * 2 + getAutodetectionRefiningInfo().getMdevCountToDetect()
        + 5;
    if (getAutodetectionRefiningInfo().isSearchForBusMonitorsEnabled()) {
      maxValue += 5;
    }
    if (getAutodetectionRefiningInfo().isSearchForHiResUSBMonitorsEnabled()) {
      maxValue += 2;
    }
    getProgressSupport().setMaxValue(maxValue);
  }

  private boolean isCommUsed(final CommSetting commSetting,
      final List<CommDeviceSetting> knownDevices) {

    // Both sides are resolved through providers, so a provided port counts as used when its
    // provider's port is.
    final CommSetting commSettingToCheck = getActualCommSetting(commSetting);

    if (knownDevices != null) {
      for (final CommDeviceSetting deviceSetting : knownDevices) {
        final CommSetting actualCommSetting = getActualCommSetting(deviceSetting.getCommSetting());
        // Comms match by physical port id; a null device list means no comm is used.
        if (actualCommSetting.getPhysicalPortId().equals(commSettingToCheck.getPhysicalPortId())) {
          return true;
        }
      }
    }
    return false;
  }

  private DuplicateMonitorCheckResult isDuplicateMonitorSetting(final MonitorSetting setting1,
      final MonitorSetting setting2) {

    // Order of checks: equal settings are duplicates, different setting classes differ, and the
    // same resolved comm class differs. Only then are serial numbers read from the devices.
    if (setting1.equals(setting2)) {
      return DuplicateMonitorCheckResult.DUPLICATE_SETTINGS;
    } else if (!setting1.getClass().equals(setting2.getClass())) {
      return DuplicateMonitorCheckResult.DIFFERENT_SETTINGS;
    }

    final CommSetting cs1 = getActualCommSetting(setting1.getCommSetting());
    final CommSetting cs2 = getActualCommSetting(setting2.getCommSetting());

    // monitors reached through the same kind of comm are treated as different monitors
    if (cs1.getClass().equals(cs2.getClass())) {
      return DuplicateMonitorCheckResult.DIFFERENT_SETTINGS;
    }

    // Reading serial numbers creates devices and talks to them, so it runs only for pairs that
    // pass the checks above.
    final String serial1 = readSerialNumber(setting1);
    final String serial2 = readSerialNumber(setting2);

    // A null serial marks a failed read; which side failed decides how
    // removeDuplicateMonitorSettings treats the pair.
    if (serial1 == null && serial2 == null) {
      return DuplicateMonitorCheckResult.COMM_ERROR_BOTH;
    }
    if (serial1 == null) {
      return DuplicateMonitorCheckResult.COMM_ERROR_FIRST;
    }
    if (serial2 == null) {
      return DuplicateMonitorCheckResult.COMM_ERROR_SECOND;
    }

    if (serial1.equals(serial2)) {
      return DuplicateMonitorCheckResult.DUPLICATE_SETTINGS;
    }
    return DuplicateMonitorCheckResult.DIFFERENT_SETTINGS;
  }

  /**
   * Maps ddc monitors.
   *
   * @param mappingInfo the monitor settings to map and the available screen parameters which are
   *        not being used by already mapped monitors
   */
  private void mapDDCDevices(final MappingInfo mappingInfo) {
    // Only monitors whose resolved comm supplies a display number are handled; the rest are left
    // for the later mapping steps.
    cancelHook();
    // *** map monitors whose comm setting supplies a display number
    final Iterator<MonitorSetting> monitorIterator =
        mappingInfo.getMonitorSettingsToMap().iterator();
    while (monitorIterator.hasNext()) {
      final MonitorSetting monitorSetting = monitorIterator.next();
      final CommSetting actualCommSetting = getActualCommSetting(monitorSetting.getCommSetting());
      if (actualCommSetting.isDisplayNumberProvider()) {
        final ScreenIndex screenIndex =
            new DisplayNumber(actualCommSetting.getSuppliedDisplayNumber()).getScreenIndex();
        final Rectangle screenRectangle = monitorSetting.getScreenBounds();
        // An exact match needs both the screen index and the setting's own bounds among the
        // available parameters.
        if (mappingInfo.getAvailableScreenParameters().contains(
            new ScreenParameters(screenIndex, screenRectangle))) {
          monitorSetting.setScreenIndex(screenIndex, true);
          monitorIterator.remove();
          mappingInfo.removeAssignedScreenParameters(screenIndex, screenRectangle);
          // Remove the Rectangle from the available Rectangles
        } else if (((Monitor) (monitorSetting.getDevice())).getScreenMapper() instanceof DisabledScreenMapper) {
          ScreenParameters bestScreenParameters = null;
          for (final ScreenParameters screenParameters : mappingInfo
              .getAvailableScreenParameters()) {
            if (screenParameters.getScreenIndex().isEqual(screenIndex)) {
              if (bestScreenParameters == null) {
                bestScreenParameters = screenParameters;
              } else {
                if (screenParameters.getScreenRectangle().getX() < bestScreenParameters
                    .getScreenRectangle().getX()) {
                  bestScreenParameters = screenParameters;
                }
              }
            }
          }
          if (bestScreenParameters != null) {
            monitorSetting.setScreenIndex(bestScreenParameters.getScreenIndex(), true);
            monitorSetting.setScreenBounds(bestScreenParameters.getScreenRectangle());
            monitorIterator.remove();
            // Frees the whole chosen entry rather than an index with a rectangle.
            mappingInfo.removeAssignedScreenParameters(bestScreenParameters);
          }
        }
      }
    }
  }

  /**
   * Returns null on any failure. Otherwise it returns the screen of the first EDID entry whose
   * monitor name and serial number match the monitor.
   */
  private final ScreenParameters mapWithEdidData(Monitor monitor) {

    String monitorName = monitor.getDeviceName();
    String serialNumberString = null;
    try {
      serialNumberString = monitor.getSerialNumberString();
    } catch (ResourceException e) {
      return null;
    }
    // Both a name and a serial number are needed for matching.
    if ((serialNumberString == null) || (monitorName == null)) {
      return null;
    }
    final Map<EDIData, DisplayNumber> edidMap =
        OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();
    // The EDID monitor name may also be the device name with "_L" at the end
    final String monitorNameWithExtension = monitorName.concat("_L");
    for (final EDIData edid : edidMap.keySet()) {
      final String edidMonitorName = edid.getMonitorName();
      if (edidMonitorName.equals(monitorName) || edidMonitorName.equals(monitorNameWithExtension)) {
        try {
          long serialNumber = -1;
          // Serials containing "HX" go through the converter; any other serial is parsed as a
          // decimal long, so "12345" must equal the EDID serial parsed as 12345.
          if (serialNumberString.contains("HX")) {
            final SerialNumberHx serialNumberHx =
                SerialNumberStringConverter.instance().createFromString(serialNumberString);
            serialNumber = serialNumberHx.getNumber();
          } else {
            serialNumber = new Long(serialNumberString);
          }
          if (serialNumber != Long.parseLong(edid.getProductIdentification().getSerialNumber())) {
            // A serial mismatch keeps searching the other EDID entries.
            continue;
          }
        } catch (NumberFormatException e) {
          // A NumberFormatException from either string ends the whole search with null, even if a
          // later entry could match.
          return null;
        }
        final ScreenIndex screenIndex = edidMap.get(edid).getScreenIndex();
        try {
          // The rectangle is taken from the display number behind the matched screen index.
          return new ScreenParameters(screenIndex, PlatformFunctions
              .getRectangleForDisplayNumber(screenIndex.getDisplayNumber()));
        } catch (NoMatchingDisplayFoundException e) {
          return null;
        }
      }
    }
    return null;
  }

  private AutodetectionResult mapMonitors(final AutodetectionResult detectionResult) {
    cancelHook();

    // Comm-provided screen rectangles are applied first, because mapDDCDevices compares against
    // each setting's bounds.
    applyCommSettingProvidedScreenRectangles(detectionResult.getFoundMonitors());
    // MappingInfo holds the unmapped monitors and still free screens; each step below removes what
    // it assigns.
    final MappingInfo mappingInfo =
        new MappingInfo(detectionResult.getFoundMonitors(), getAvailableScreenParameters());
    getProgressSupport().increment("mapping monitors...");
    // Order matters: display numbers first, then screen mappers and EDID, then offline placement
    // of whatever is left.
    mapDDCDevices(mappingInfo);
    mapMonitorsAutomatically(mappingInfo);
    mapOfflineMonitors(mappingInfo);
    detectionResult.setMappingInfo(mappingInfo);
    return detectionResult;
  }

  private void mapMonitorsAutomatically(final MappingInfo mappingInfo) {
    final Iterator<MonitorSetting> monitorIterator =
        mappingInfo.getMonitorSettingsToMap().iterator();
    while (monitorIterator.hasNext()) {
      cancelHook();
      final MonitorSetting monitorSetting = monitorIterator.next();
      // A device is created for each monitor so its screen mapper can be asked.
      final Monitor currentMonitor = (Monitor) monitorSetting.createDevice();
      // check which screen to choose for monitor
      ScreenParameters foundParameters = null;
      // The first free screen that the mapper accepts wins, so the order of the available
      // parameters decides.
      for (final ScreenParameters screenParameters : mappingInfo.getAvailableScreenParameters()) {
        final boolean mappingResult =
            currentMonitor.getScreenMapper().checkForMapping(screenParameters.getScreenIndex(),
                screenParameters.getScreenRectangle(), new ArrayList<>());
        if (mappingResult) {
          foundParameters = screenParameters;
          break;
        }
      }
      if (foundParameters == null) {
        // EDID matching is the fallback when no screen mapper accepts a screen.
        foundParameters = mapWithEdidData(currentMonitor);
      }
      if (foundParameters != null) {
        monitorSetting.setScreenIndex(foundParameters.getScreenIndex(), true);
        monitorSetting.setScreenBounds(foundParameters.getScreenRectangle());
        monitorIterator.remove();
        // Frees the screen by index with a null rectangle, unlike mapDDCDevices' exact match,
        // which passes the rectangle.
        mappingInfo.removeAssignedScreenParameters(foundParameters.getScreenIndex(), null);
      }
    }
  }

  private void mapOfflineMonitors(MappingInfo mappingInfo) {
    cancelHook();

    // Try to automatically place the offline monitors on the desktop.
    // Nothing is placed automatically while a manually mappable monitor is still unmapped.
    Iterator<MonitorSetting> monitorSettingIterator = mappingInfo.getMonitorSettingsToMap()
        .iterator();
    while (monitorSettingIterator.hasNext()) {
      final MonitorSetting monitorSetting = monitorSettingIterator.next();
      // Every remaining setting is checked, not just offline ones.
      if (monitorSetting.getMonitor() instanceof ManuallyMappableMonitor) {
        return;
      }
    }
    monitorSettingIterator = mappingInfo.getMonitorSettingsToMap().iterator();
    final Iterator<ScreenParameters> screenParameterIterator = mappingInfo
        .getAvailableScreenParameters().iterator();
    // Pairs remaining monitors with free screens in iteration order; 3 monitors and 2 screens map
    // the first two and leave the third unmapped. Any remaining monitor is placed, not only
    // offline ones.
    while (monitorSettingIterator.hasNext() && screenParameterIterator.hasNext()) {
      final MonitorSetting monitorSetting = monitorSettingIterator.next();
      final ScreenParameters screenParameters = screenParameterIterator.next();
      monitorSetting.setScreenIndex(screenParameters.getScreenIndex(), true);
      monitorSetting.setScreenBounds(screenParameters.getScreenRectangle());
      monitorSettingIterator.remove();
      screenParameterIterator.remove();
    }
  }

  private String readSerialNumber(final MonitorSetting monitorSetting) {
    try {
      // Returns null instead of throwing; isDuplicateMonitorSetting reads null as a communication
      // error.
      return monitorSetting.createDevice().getSerialNumberString();
    } catch (final ResourceException e) {
      LogHelper.error(this, "Could not read the serial number of setting ".concat(String
          .valueOf(monitorSetting)));
      return null;
    }
  }

  private List<CommSettingContainer> removeDuplicateEntries(
      List<CommSettingContainer> originalList) {

    // First occurrence per physical port id wins; the check is quadratic in the list length.
    final List<CommSettingContainer> newList = new ArrayList<CommSettingContainer>();
    for (final CommSettingContainer entryFromOldList : originalList) {
      boolean settingAlreadyExist = false;
      for (final CommSettingContainer entryFromNewList : newList) {
        if (entryFromOldList.getCommSetting().getPhysicalPortId()
            .equals(entryFromNewList.getCommSetting().getPhysicalPortId())) {
          settingAlreadyExist = true;
          break;
        }
      }
      if (!settingAlreadyExist) {
        newList.add(entryFromOldList);
      }
    }
    // Reassigning the parameter has no effect on the caller's list, which stays untouched; only
    // the returned list is filtered.
    originalList = newList;
    return originalList;
  }

  private final AutodetectionResult removeDuplicateMonitorSettings(
      final AutodetectionResult autodetectionResult) {
    cancelHook();
    final List<MonitorSetting> acceptedMonitorSettings = new ArrayList<MonitorSetting>();

    final DdcSettingsComparator ddcComparator = new DdcSettingsComparator();
    for (final MonitorSetting settingToCheck : autodetectionResult.getFoundMonitors()) {
      // Offline settings are always accepted and never compared.
      if (settingToCheck instanceof OfflineMonitorSetting) {
        acceptedMonitorSettings.add(settingToCheck);
        continue;
      }
      boolean addSettingToCheck = true;

      final Iterator<MonitorSetting> iterator = acceptedMonitorSettings.iterator();
      while (iterator.hasNext()) {
        final MonitorSetting acceptedMonitorSetting = iterator.next();
        // Accepted offline settings are skipped as comparison partners.
        if (acceptedMonitorSetting instanceof OfflineMonitorSetting) {
          continue;
        }

        boolean stopSearchingInAcceptedSettings = false;
        final DuplicateMonitorCheckResult checkResult =
            isDuplicateMonitorSetting(settingToCheck, acceptedMonitorSetting);
        switch (checkResult) {
          case COMM_ERROR_BOTH:
            // Neither serial number was readable: the accepted setting is removed and the new one
            // is dropped too.
            iterator.remove();
            addSettingToCheck = false;
            stopSearchingInAcceptedSettings = true;
            break;
          case COMM_ERROR_FIRST:
            // The new setting's serial was unreadable: it is dropped and the accepted one stays.
            addSettingToCheck = false;
            stopSearchingInAcceptedSettings = true;
            break;
          case COMM_ERROR_SECOND:
            // The accepted setting's serial was unreadable: it is removed and the search goes on
            // with the rest.
            iterator.remove();
            break;
          case DIFFERENT_SETTINGS:
            break;
          case DUPLICATE_SETTINGS:
            final CommSetting commSettingToCheck =
                getActualCommSetting(settingToCheck.getCommSetting());
            final CommSetting acceptedCommSetting =
                getActualCommSetting(acceptedMonitorSetting.getCommSetting());

            // Among duplicates, a DDC setting replaces a non-DDC one. Two DDC settings are ranked
            // by DdcSettingsComparator, and the accepted one is replaced when it compares lower; a
            // non-DDC newcomer is discarded.
            if (commSettingToCheck instanceof DDCSetting) {
              if (acceptedCommSetting instanceof DDCSetting) {
                if (ddcComparator.compare((DDCSetting) acceptedCommSetting,
                    (DDCSetting) commSettingToCheck) < 0) {
                  iterator.remove();
                  addSettingToCheck = true;
                } else {
                  addSettingToCheck = false;
                }
              } else {
                iterator.remove();
                addSettingToCheck = true;
              }
            } else {
              addSettingToCheck = false;
            }
            stopSearchingInAcceptedSettings = true;
            break;
          default:
            LogHelper.error(this, "Unknown DuplicateMonitorCheckResult");
            // Reaching here only logs unless assertions are enabled.
            assert (false) : "Unknown DuplicateMonitorCheckResult";
            break;
        }

        // After a decisive outcome no further accepted settings are compared.
        if (stopSearchingInAcceptedSettings) {
          break;
        }
      }
      if (addSettingToCheck) {
        acceptedMonitorSettings.add(settingToCheck);
      }
    }
    // Replaces the result's monitors with the accepted list, keeping the order in which settings
    // were accepted.
    autodetectionResult.setMonitors(acceptedMonitorSettings);
    return autodetectionResult;
  }

  private List<CommSettingContainer> removeUsedComms(
      final List<CommSettingContainer> commSettingContainers,
      final List<CommDeviceSetting> commDevicesToIgnore) {
    // Removes entries in place and returns the same list it was given.
    final Iterator<CommSettingContainer> iterator = commSettingContainers.iterator();
    while (iterator.hasNext()) {
      final CommSettingContainer commSettingContainer = iterator.next();
      if (isCommUsed(commSettingContainer.getCommSetting(), commDevicesToIgnore)) {
        iterator.remove();
      }
    }
    return commSettingContainers;
  }

  /**
   * The Enum DuplicateMonitorCheckResult.
   */
  private enum DuplicateMonitorCheckResult {
    /**
     * Which side's serial number could not be read: both, the first setting's, or the second's.
     */
    COMM_ERROR_BOTH,
    COMM_ERROR_FIRST,
    /**
     * DIFFERENT_SETTINGS keeps both settings; DUPLICATE_SETTINGS keeps only one.
     */
    COMM_ERROR_SECOND, DIFFERENT_SETTINGS,
    DUPLICATE_SETTINGS
  };

}
