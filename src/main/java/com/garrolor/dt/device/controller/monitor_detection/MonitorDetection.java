package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.autodetection.CommDetectionGroup;
import com.garrolor.dt.autodetection.CommSettingContainer;
import com.garrolor.dt.autodetection.DetectionCallableFactory;
import com.garrolor.dt.autodetection.DetectionObserverImpl;
import com.garrolor.dt.autodetection.DeviceDetectionCallable;
import com.garrolor.dt.autodetection.MappingInfo;
import com.garrolor.dt.autodetection.MonitorBundler;
import com.garrolor.dt.autodetection.NoDeviceFoundException;
import com.garrolor.dt.autodetection.ScreenParametersFactory;
import com.garrolor.dt.autodetection.SerialBusDetectionCallable;
import com.garrolor.dt.comm.api.AbstractProvidedPortSetting;
import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.comm.ddc.api.DdcSettingsComparator;
import com.garrolor.dt.comm.ddc.pci.PciDdc;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.comm.serialport.AbstractSerialPortFactory;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.comm.usb.AbstractUsbSetting;
import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenParameters;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.device.controller.monitor_device.CommDetection;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.MonitorComparator;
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
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorUsbUtils;
import com.garrolor.dt.monitor.manager.MonitorManager;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Offers the monitor detection service to detect all monitors connected to the pc
 * ({@linkplain #detectMonitors(CommId, List)}).<br>
 * USB, DDC and bus detections are run, the results are freed of duplicates, mapped to the available screens and bundled
 * into one result set of monitors.<br>
 */
public class MonitorDetection
{
    /**
     * This is filled on first use by getAvailableScreenParameters and never refreshed, so the
     * screen list of an instance is fixed from then on.
     */
    private List<ScreenParameters> availableScreenParameters;

    private MonitorDetectionRefiningInfo monitorDetectionRefiningInfo;

    /**
     * This is created on first use and reused by every detection pass.
     */
    private DetectionObserverImpl observerCallable;


    /**
     * Instantiates the monitordetection.
     * 
     * @param monitorDetectionRefiningInfo
     *            the refining info to use for this monitor detection
     */
    public MonitorDetection(final MonitorDetectionRefiningInfo monitorDetectionRefiningInfo)
    {
        // Rejected when null, because every detection pass reads its counts, timeout and classes
        // from this info.
        Verify.notNull("monitorDetectionRefiningInfo", monitorDetectionRefiningInfo);
        this.monitorDetectionRefiningInfo = monitorDetectionRefiningInfo;
    }


    /**
     * detect all monitors<br/>
     * it blocks till the whole detection process is finished<br/>
     * 
     * @param commId
     *            decides which detections (USB, DDC) are run
     * @param allConnectedMonitorList
     *            the connected monitors used for mapping
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    public final MonitorDetectionResult detectMonitors(final CommId commId, final List<Monitor> allConnectedMonitorList)
    {
        CommDetection commDetection = new CommDetection(commId);
        int commsNumber = 0;
        try {
            commsNumber = PlatformFunctions.getDisplayNumbers().length;
        }
        catch (NoMatchingDisplayFoundException ex) {
            // ignored
        }

        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
        // This is the number of AWT screen devices. Detection counts as finished only when at
        // least this many monitors were found and every one of them has a screen index.
        int availableDispNum = graphicsDevices.length;

        // The count of monitors to detect is set to a fixed 16, whatever the display lookup above
        // returned. getExtendedADInfo hands it on as the expected device count, and detect uses
        // that as the number of observer notifications to wait for.
        commsNumber = 16;
        getMonitorDetectionRefiningInfo().setMonitorCountToDetect(commsNumber);


        MonitorDetectionResult detectionResult = new MonitorDetectionResult();
        MonitorDetectionResult mappedResult = new MonitorDetectionResult();


        // These lists are declared outside the branches so closeComms can always run. When DDC is
        // skipped the list stays empty and nothing is closed.
        List<CommSettingContainer> commsToCheckDDC = new ArrayList<>();
        List<CommSettingContainer> commsToCheckRS232C = new ArrayList<>();
        List<CommSettingContainer> commsToCheckParallel = new ArrayList<>();

        if (commDetection.detectEgdUsbDetection()) {
            // HiRes USB detection
            detectionResult.add(detectHiResUSBMonitors());
            detectionResult.add(detectRealtekUSBMonitors());

        }

        if (commDetection.detectKnaUsbDetection()) {
            // Nanao USB detection
            detectionResult.add(detectNanaoUSBMonitors());
        }


        MonitorDetectionResult mappedUsbResult;

        // An empty result skips mapping. It still counts as unfinished whenever at least one
        // screen device exists, since 0 is less than the screen count.
        if (detectionResult.getFoundMonitors().isEmpty()) {
            mappedUsbResult = new MonitorDetectionResult();
        }
        else {
            // Map monitors
            mappedUsbResult = mapMonitors(detectionResult, allConnectedMonitorList);
        }

        // further detection only if not all monitors are assigned yet:
        if (!finishedDetectionForAllAvailableMonitors(mappedUsbResult, availableDispNum)) {
            if (commDetection.detectDdcDetection()) {
                // DDC detection

                // ddc initialze
                PciDdc.initializePciDdcSetting();
                // Displays already covered by mapped USB monitors are left out, so their DDC
                // channels are not probed again. This exclusion applies on Windows only; see
                // getDDCSettingContainers.
                commsToCheckDDC.addAll(getDDCSettingContainers(getAlreadyDetectedDisplayNumbers(mappedUsbResult)));

            }
            // This also runs when DDC detection is off. The container list is then empty, no
            // callables are created, and the USB results already collected pass through to
            // deduplication and mapping.
            detectionResult.add(detect(getExtendedADInfo(commsToCheckDDC), false));

            // The USB and DDC results are merged first, because the same monitor can answer on
            // both. Deduplication keeps one setting per monitor, preferring USB.
            detectionResult = removeNoNeededDetectionResult(detectionResult);

            MonitorDetectionResult mappedDdcResult;

            // map monitors
            if (detectionResult.getFoundMonitors().isEmpty()) {
                mappedDdcResult = new MonitorDetectionResult();
            }
            else {
                // The whole merged result is mapped again, including the USB monitors mapped in
                // the earlier step.
                mappedDdcResult = mapMonitors(detectionResult, allConnectedMonitorList);
            }

            // When monitors are still missing, the serial ports (RS232) are searched, then the
            // bus monitors behind the serial monitors found; otherwise the DDC mapping is the
            // result.
            if (!finishedDetectionForAllAvailableMonitors(mappedDdcResult, availableDispNum)) {
                MonitorDetectionResult mappedRS232andBusResult;

                mappedRS232andBusResult = new MonitorDetectionResult();

                mappedRS232andBusResult = mappedDdcResult;

                if (commDetection.detectEgdRs232Detection()) {
                    // RS232 detection on the ports no found monitor uses
                    commsToCheckRS232C.addAll(getSerialPortSettingContainers());
                    ExtendedAutodetectionInfo rs232ADInfo = getExtendedADInfo(commsToCheckRS232C);
                    rs232ADInfo.setMonitorSettingsToIgnore(detectionResult.getFoundMonitors());
                    detectionResult.add(detect(rs232ADInfo, false));

                    // bus monitors
                    if (getMonitorDetectionRefiningInfo().isSearchForBusMonitorsEnabled()
                                    && hasPossibilityOfSerialBusConnection(detectionResult)) {
                        ExtendedAutodetectionInfo busADInfo = getExtendedADInfo(new ArrayList<CommSettingContainer>());
                        busADInfo.setTimeoutMs(getMonitorDetectionRefiningInfo().getBusMonitorDetectionTimeout());
                        busADInfo.setMonitorSettingsToIgnore(detectionResult.getFoundMonitors());
                        detectionResult.add(detectBusMonitors(busADInfo, getPossibleComPorts(detectionResult)));
                    }

                    detectionResult = removeNoNeededDetectionResult(detectionResult);
                    if (!detectionResult.getFoundMonitors().isEmpty()) {
                        mappedRS232andBusResult = mapMonitors(detectionResult, allConnectedMonitorList);
                    }
                }

                mappedResult = mappedRS232andBusResult;
            }
            else {
                mappedResult = mappedDdcResult;
            }
        }
        else {
            mappedResult = mappedUsbResult;
        }

        // bundle monitors
        MonitorDetectionResult bundledResult = bundleMonitors(mappedResult);

        // apply settings
        applyDevicePropertiesToSettings(bundledResult.getFoundMonitors());

        // Comms are closed only after applyDevicePropertiesToSettings, which still queries each
        // device for its id.
        closeComms(commsToCheckDDC);
        closeComms(commsToCheckRS232C);
        return bundledResult;
    }


    private ExtendedAutodetectionInfo getExtendedADInfo(final List<CommSettingContainer> commsToCheck)
    {
        ExtendedAutodetectionInfo extendedADInfo = new ExtendedAutodetectionInfo();
        extendedADInfo.setAutodetectionRefiningInfo(getMonitorDetectionRefiningInfo());
        extendedADInfo.setCommSettingContainers(commsToCheck);
        extendedADInfo.setTimeoutMs(getMonitorDetectionRefiningInfo().getMonitorDetectionTimeout());
        extendedADInfo.setExpectedDeviceCount(getMonitorDetectionRefiningInfo().getMonitorCountToDetect());
        extendedADInfo.setCommDeviceClassesToCheck(getMonitorDetectionRefiningInfo().getMonitorClassesToDetect());
        return extendedADInfo;
    }


    /**
     * list of possible com port detected before
     * 
     * @return ArrayList<SerialPortSetting>
     */
    protected ArrayList<SerialPortSetting> getPossibleComPorts(final MonitorDetectionResult result)
    {
        ArrayList<SerialPortSetting> detectedPorts = new ArrayList<>();
        Collection<MonitorSetting> monitorSettings = result.getFoundMonitors();
        for (MonitorSetting monSetting : monitorSettings) {
            if (monSetting.getCommSetting() instanceof SerialPortSetting) {
                detectedPorts.add((SerialPortSetting) monSetting.getCommSetting());
            }
        }
        return detectedPorts;
    }

    /**
     * Monitors without a screen index contribute nothing. Two monitors on the same screen give the
     * same display number twice.
     */
    protected ArrayList<DisplayNumber> getAlreadyDetectedDisplayNumbers(final MonitorDetectionResult result)
    {
        ArrayList<DisplayNumber> detectedDisplayNumber = new ArrayList<>();
        Collection<MonitorSetting> monitorSettings = result.getFoundMonitors();
        for (MonitorSetting setting : monitorSettings) {
            if (setting.getScreenIndex() != null) {
                detectedDisplayNumber.add(PlatformFunctions.getDisplayNumberForScreenIndex(setting.getScreenIndex()));
            }
        }
        return detectedDisplayNumber;
    }

    /**
     * Example: with 2 screens and one mapped USB monitor, this returns false and DDC runs. With 0
     * screens, an empty result returns true.
     */
    protected boolean finishedDetectionForAllAvailableMonitors(final MonitorDetectionResult detectionResult,
                    final int availableDispNum)
    {
        boolean result = true;
        for (MonitorSetting monitorSetting : detectionResult.getFoundMonitors()) {
            // if screen index is not set means that the monitor is not assigned:
            if (monitorSetting.getScreenIndex() == null) {
                result = false;
                break;
            }
        }

        if (detectionResult.getFoundMonitors().size() < availableDispNum) {
            result = false;
        }

        return result;
    }

    /**
     * @param result
     * @return
     */
    public MonitorDetectionResult removeNoNeededDetectionResult(final MonitorDetectionResult result)
    {
        MonitorDetectionResult removedDuplicatedSettingsResult;
        // 重複した設定情報を取り除く
        removedDuplicatedSettingsResult = removeDuplicateMonitorSettings(result);
        return removedDuplicatedSettingsResult;
    }

    /**
     * Provides the number of monitors which can be controlled/detected using the MonitorDetection logic. Once invoked,
     * so that the real number of controllable monitors is read out, the number is never re-evaluated.
     * 
     * @return the number of controllable monitors.
     */
    public final int getMonitorCount()
    {
        return getAvailableScreenParameters().size();
    }

    /**
     * @return the monitorDetectionRefiningInfo
     */
    public final MonitorDetectionRefiningInfo getMonitorDetectionRefiningInfo()
    {
        return monitorDetectionRefiningInfo;
    }

    /**
     * Provides the list of connected displays which can be controlled by the monitordetection logic.
     * 
     * @return the list of currently available screen parameters of the connected monitors.
     */
    protected final List<ScreenParameters> getAvailableScreenParameters()
    {
        // The first call reads the display numbers and caches the screen parameters. The method is
        // not synchronized.
        if (availableScreenParameters == null) {
            availableScreenParameters = ScreenParametersFactory.instance().getAvailableScreenParameters(PlatformFunctions.getDisplayNumbers());
        }
        return availableScreenParameters;
    }

    /**
     * @return the MonitorManager
     */
    protected final MonitorManager getMonitorManager()
    {
        return MonitorManagerBean.getInstance();
    }

    /**
     * get SerialPortSettings in the form of {@linkplain CommSettingContainer} with a initialized {@linkplain CommDetectionGroup}
     * 
     * @return List<CommSettingContainer>
     */
    protected final List<CommSettingContainer> getSerialPortSettingContainers()
    {
        List<CommSettingContainer> serialPortsToCheck = new ArrayList<>();
        List<SerialPortSetting> availableSerialPortSettings = AbstractSerialPortFactory.create().getAvailableCommSettings();
        for (SerialPortSetting serialPortSetting : availableSerialPortSettings) {
            serialPortsToCheck.add(new CommSettingContainer(serialPortSetting, new CommDetectionGroup()));
        }
        return serialPortsToCheck;
    }

    /**
     * write the validated screen rectangle of the actual comm setting to each {@linkplain MonitorSetting}
     * 
     * @param monitorSettings
     */
    private void applyCommSettingProvidedScreenRectangles(final Collection<MonitorSetting> monitorSettings)
    {
        for (MonitorSetting monitorSetting : monitorSettings) {
            CommSetting commSetting = getActualCommSetting(monitorSetting.getCommSetting());
            monitorSetting.setScreenBounds(ScreenParametersFactory.instance().getValidatedScreenRectangle(commSetting));
        }
    }

    /**
     * Shall refresh all important properties of the provided MonitorSettings (from the monitor), e.g. the device id.
     * Must be invoked after detection completed successfully.
     * 
     * @param commDeviceSettings
     *            The list of CommDeviceSettings (e.g. MonitorSettings), from which the basic CommDevice
     *            properties shall be extracted.
     */
    private final void applyDevicePropertiesToSettings(final Collection<? extends CommDeviceSetting> commDeviceSettings)
    {

        // An explicit iterator is used because settings whose id or name cannot be read are
        // removed from the passed collection itself, which is the result's found monitors.
        Iterator<? extends CommDeviceSetting> iter = commDeviceSettings.iterator();
        while (iter.hasNext()) {
            CommDeviceSetting setting = iter.next();
            setting.getDevice().checkConnection();
            try {
                setting.setDeviceId(setting.getDevice().getDeviceId());
                setting.resetDeviceName();
            }
            catch (ResourceException e) {
                // Execution continues after the removal, so a dropped setting still gets its comm
                // device reset below.
                LogHelper.error(this, e, "error getting deviceId or deviceName");
                // the device is not usable without its properties:
                iter.remove();
            }

            // Nanao DDC settings keep their comm device
            if (!(setting instanceof AbstractNanaoDdcMonitorSetting)) {
                setting.resetCommDevice();
            }
        }
    }

    /**
     * Closes the comms of the given containers, except provided serial port and Sequel USB settings.
     * 
     * @param commSettingContainerList
     *            list of CommSettingContainer to be closed.
     */
    private void closeComms(final List<CommSettingContainer> commSettingContainerList)
    {
        CommManager commManager = CommManagerFactory.getCommManager();
        for (CommSettingContainer commSettingContainer : commSettingContainerList) {
            CommSetting commSetting = commSettingContainer.getCommSetting();
            // Provided serial port and Sequel USB settings are never closed here.
            if ((!(commSetting instanceof ProvidedSerialPortSetting)) && (!(commSetting instanceof SequelUsbSetting))) {
                try {
                    // A comm is leased only in order to close it. The release sits in finally so
                    // the lease is returned even if close fails.
                    Comm comm = commManager.leaseComm(commSetting);
                    try {
                        comm.close();
                    }
                    finally {
                        commManager.releaseComm(comm);
                    }
                }
                catch (ResourceException e) {
                    // A comm that cannot be leased is skipped, and the remaining comms are still
                    // closed.
                    LogHelper.debug(this, "could not close comm " + commSetting);
                }
            }
        }
    }

    /**
     * bundle monitors with and without LaDisBus
     * 
     * @param result
     *            primary MonitorDetectionResult
     */
    private MonitorDetectionResult bundleMonitors(final MonitorDetectionResult result)
    {
        Collection<MonitorSetting> monitorSettings = result.getFoundMonitors();
        Filter<MonitorSetting> filter = new Filter<MonitorSetting>() {
            @Override
            public boolean accept(final MonitorSetting e)
            {
                // Only LaDis settings are accepted by the filter given to the bundler.
                return (e instanceof AbstractLaDisSetting);
            }

        };

        Map<MonitorSetting, OfflineMonitorSetting> bundles = MonitorBundler.bundleMonitorWithOffline(monitorSettings, filter);
        for (MonitorSetting monitorSetting : bundles.keySet()) {
            OfflineMonitorSetting offlineMonitorSetting = bundles.get(monitorSetting);
            // Each offline setting bundled with a monitor is dropped from the found monitors. Its
            // screen parameters are also released from the mapping info.
            result.getFoundMonitors().remove(offlineMonitorSetting);

            // Remove previously assigned parameter set on base of the first mapping
            MappingInfo mappingInfo = result.getMappingInfo();
            mappingInfo.removeAssignedScreenParameters(offlineMonitorSetting.getScreenIndex(), null);
        }
        return result;
    }

    /**
     * Evaluate if a given result has the possibility of a serial bus connection present
     * 
     * @param result
     *            The result of a MonitorDetection or a previously done BusDetection
     * @return true if the probability of an available bus connection is high
     */
    private boolean hasPossibilityOfSerialBusConnection(final MonitorDetectionResult result)
    {
        boolean hasPossibility = false;
        Collection<MonitorSetting> monitorSettings = result.getFoundMonitors();
        // A single serial port setting is enough to return true.
        for (MonitorSetting monitorSetting : monitorSettings) {
            if (monitorSetting.getCommSetting() instanceof SerialPortSetting) {
                // currently only serial port connection are interesting
                hasPossibility = true;
                break;
            }
        }
        return hasPossibility;
    }

    /**
     * creates a list of offline monitors from the difference of found monitors and monitors needed (normally calculated from the different
     * amount of available screens/displays and the currently found monitors: In case the number of needed screens exceeds the number of found
     * monitors, they will be filled up by offline monitors.
     * 
     * @param detectionResult
     * @return offline monitor settings that should be added to the original detection result.
     */
    private List<CommDeviceSetting> createMissingMonitors(final MonitorDetectionResult detectionResult)
    {
        List<CommDeviceSetting> missingMonitorsList = new ArrayList<>();
        // Example: 3 screens and 1 found monitor give 2 offline settings. A zero or negative
        // difference gives none.
        int missingMonitorCount = getMonitorCount() - detectionResult.getMonitorCount();

        for (int i = 0; i < missingMonitorCount; i++) {
            missingMonitorsList.add(new OfflineMonitorSetting());
        }

        return missingMonitorsList;
    }


    /**
     * detect all monitor/communication combinations connected through the given comm settings<br/>
     * it blocks till the whole detection process is finished<br/>
     * 
     * @param extendedADInfo
     * @param isDdcci
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private synchronized MonitorDetectionResult detect(final ExtendedAutodetectionInfo extendedADInfo, final boolean isDdcci)
    {
        List<DeviceDetectionCallable> callableList = new ArrayList<>();
        // The observer is shared by every pass and is reconfigured here. That is why both detect
        // methods are synchronized on this instance.
        getObserverCallable().setNotificationsToWaitFor(extendedADInfo.getExpectedDeviceCount());
        getObserverCallable().setTimeout(extendedADInfo.getTimeoutMs());

        List<CommSettingContainer> commsToCheck = extendedADInfo.getCommSettingContainers();
        // removeUsedComms removes entries from the caller's own list. Comms dropped here are
        // therefore also missing when detectMonitors later closes that list. A null ignore list
        // removes nothing.
        commsToCheck = removeUsedComms(commsToCheck, extendedADInfo.getCommDeviceSettingsToIgnore());

        for (CommSettingContainer commSettingContainer : commsToCheck) {
            // This selects plain detection callables when false and DDC/CI ones when true.
            // detectMonitors always passes false.
            if (isDdcci == false) {
                callableList.add(DetectionCallableFactory.create(commSettingContainer, extendedADInfo.getCommDeviceClassesToCheck(),
                                getObserverCallable()));
            }
            else {
                callableList.add(DetectionCallableFactory.createDdcciCallable(commSettingContainer,
                                extendedADInfo.getCommDeviceClassesToCheck(), getObserverCallable()));
            }
        }
        return detect(callableList, getObserverCallable());
    }

    /**
     * detect all monitor/communication combinations connected through the given callables<br/>
     * it blocks till the whole detection process is finished<br/>
     * 
     * @param detectionCallableList
     * @param observer
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private synchronized MonitorDetectionResult detect(final List<DeviceDetectionCallable> detectionCallableList, final DetectionObserverImpl observer)
    {
        try {
            long startTime = System.currentTimeMillis();
            // start detection
            List<Future<List<CommDeviceSetting>>> threadResultList = null;
            // The observer is prepared before any callable starts.
            observer.prepare();
            try {
                threadResultList = ExecutorServiceBean.getInstance().invokeAll(detectionCallableList);
            }
            catch (InterruptedException e) {
                // cancel all threads and throw a notification
                // reset number of notifications to wait for

                observer.setNotificationsToWaitFor(0);
                // The observer stops waiting for notifications. The loop then polls every 10 ms
                // until no callable is still running, and only after that is cancellation reported
                // to the caller.
                for (DeviceDetectionCallable callable : detectionCallableList) {
                    while (callable.isRunning()) {
                        ThreadHelper.uninterruptableSleep(10L);
                    }
                }
                throw new CancellationException(e.getMessage());
            }
            List<CommDeviceSetting> foundDevices = new ArrayList<>();
            for (int i = 0; i < threadResultList.size(); i++) {
                List<CommDeviceSetting> deviceSettingList = null;
                // get all The callables return value, or wait until they finish.
                try {
                    // Future.get on a cancelled task throws CancellationException. It is not
                    // caught below, so a cancelled callable ends the whole pass after this log
                    // line.
                    if (threadResultList.get(i).isCancelled()) {
                        LogHelper.debug(this, "canceled thread");
                    }
                    deviceSettingList = threadResultList.get(i).get();
                }
                catch (InterruptedException e1) {
                    LogHelper.debug(this, "InterruptedException was thrown while getting an element from the threadResultList.");
                    throw new CancellationException(
                                    "InterruptedException was thrown while getting an element from the threadResultList.");
                }
                catch (ExecutionException e1) {
                    // thread has shut down with nested exception
                    if (e1.getCause() instanceof NoDeviceFoundException) {
                        // not really an error
                        LogHelper.debug(this, e1.getCause().getMessage());
                    }
                    else {
                        LogHelper.debug(this, e1, "error testing canceled Thread ");
                    }
                }
                // 各Threadの戻り値をArrayListに加える.
                if (deviceSettingList != null) {
                    for (CommDeviceSetting deviceSetting : deviceSettingList) {
                        foundDevices.add(deviceSetting);
                    }
                }
            }
            // durations in milliseconds
            return new MonitorDetectionResult(foundDevices, observer.getStatus(), System.currentTimeMillis() - startTime);
        }
        finally {
            // The shared executor is shut down after every pass, including passes that end in an
            // exception.
            if (!ExecutorServiceBean.getInstance().isShutdown()) {
                ExecutorServiceBean.getInstance().shutdown();
            }
        }
    }

    /**
     * detect all monitor/communication combinations connected through the serial port
     * 
     * @param possiblePorts
     *            from existing PortSettings
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private MonitorDetectionResult detectBusMonitors(final ExtendedAutodetectionInfo extendedADInfo, final ArrayList<SerialPortSetting> possiblePorts)
    {
        List<DeviceDetectionCallable> callableList = new ArrayList<>();
        getObserverCallable().setNotificationsToWaitFor(extendedADInfo.getExpectedDeviceCount());
        getObserverCallable().setTimeout(extendedADInfo.getTimeoutMs());

        Iterator<SerialPortSetting> serialPortSettingsIterator = possiblePorts.iterator();
        while (serialPortSettingsIterator.hasNext()) {
            SerialPortSetting serialPortSetting = serialPortSettingsIterator.next();
            // Each serial port gets its own detection group.
            CommSettingContainer commSettingContainer = new CommSettingContainer(serialPortSetting, new CommDetectionGroup());
            callableList.add(new SerialBusDetectionCallable(commSettingContainer,
                            extendedADInfo.getAutodetectionRefiningInfo().getBusMonitorClassesToDetect(),
                            extendedADInfo.getCommDeviceSettingsToIgnore(), getObserverCallable()));
        }
        return detect(callableList, getObserverCallable());
    }


    /**
     *
     * detect USB HiRes monitors ({@linkplain DummyHiResLCD})<br/>
     *
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private MonitorDetectionResult detectHiResUSBMonitors()
    {

        MonitorDetectionResult result = new MonitorDetectionResult();
        Collection<String> serialNumbers = HiResUsb.findHiResSerialNumbers();
        Iterator<String> iterator = serialNumbers.iterator();
        while (iterator.hasNext()) {

            String serialNumber = iterator.next();
            HiResUsbSetting hiResUsbSetting = new HiResUsbSetting(serialNumber);

            // 当該LCDと同じデータ(HiResLCDで規定されたデフォルト)を持つダミーMonitorSettingを使う
            DummyHiresLCDSetting dummySetting = new DummyHiresLCDSetting();

            dummySetting.setCommSetting(hiResUsbSetting);

            DummyHiResLCD dummyHiResLCD = new DummyHiResLCD(dummySetting);
            try {
                // A serial number that fails detection is logged and skipped, and the other serial
                // numbers are still tried.
                result.add(dummyHiResLCD.detect());
            }
            catch (ResourceException e) {
                LogHelper.debug(this, e, "error detecting dummyHires LCD");
            }
        }

        return result;
    }

    /**
     * detect USB Realtek monitors<br/>
     * 
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private MonitorDetectionResult detectRealtekUSBMonitors()
    {
        MonitorDetectionResult result = new MonitorDetectionResult();
        try {
            // A failure here ends the whole Realtek search, so the result contains no Realtek
            // monitors.
            RealtekMonitorUsbUtils utils = new RealtekMonitorUsbUtils();
            Collection<RealtekMonitorSetting> settings = utils.findRealtekMonitors();
            for (MonitorSetting s : settings) {
                result.add(s);
            }
        }
        catch (ResourceException e) {
            LogHelper.debug(this, e, "error detecting nanaoDummyLcd");
        }

        return result;
    }

    /**
     * detect USB Nanao monitors ({@linkplain NanaoDummyLcd})<br/>
     * 
     * @return the result containing all the found monitors or an empty MonitorDetectionResult (if no monitors were found)
     */
    private MonitorDetectionResult detectNanaoUSBMonitors()
    {

        MonitorDetectionResult result = new MonitorDetectionResult();

        Collection<String> serialNumbers = NanaoUsb.findNanaoSerialNumbers();
        Iterator<String> iterator = serialNumbers.iterator();
        while (iterator.hasNext()) {

            String serialNumber = iterator.next();
            NanaoUsbSetting nanaoUsbSetting = new NanaoUsbSetting(serialNumber);

            NanaoDummyMonitorSetting dummyNanaoSetting = new NanaoDummyMonitorSetting();

            dummyNanaoSetting.setCommSetting(nanaoUsbSetting);

            NanaoDummyLcd nanaoDummyLcd = new NanaoDummyLcd(dummyNanaoSetting);
            try {
                CommDeviceSetting nanaoDeviceSetting = nanaoDummyLcd.detect();
                // The detected setting is given the NanaoUsbSetting used for this detection,
                // whatever comm setting detect() returned with.
                nanaoDeviceSetting.setCommSetting(nanaoUsbSetting);
                result.add(nanaoDeviceSetting);
            }
            catch (ResourceException e) {
                LogHelper.debug(this, e, "error detecting nanaoDummyLcd");
            }
        }

        return result;
    }

    /**
     * Provided-port settings are unwrapped to the comm setting of their port provider, repeatedly,
     * until a non-provided setting is reached. Any other setting is returned unchanged, and null
     * comes back as null.
     */
    private CommSetting getActualCommSetting(final CommSetting commSetting)
    {
        CommSetting actualCommSetting = commSetting;
        // TODO: maybe we should use an interface "PortProvider" to check to resolve the recursive call:
        if (actualCommSetting instanceof ProvidedSerialPortSetting) {
            while (actualCommSetting instanceof ProvidedSerialPortSetting) {

                actualCommSetting = ((ProvidedSerialPortSetting) actualCommSetting).
                                getPortProviderSetting().getCommSetting();
            }
            return actualCommSetting;
        }
        else if (actualCommSetting instanceof AbstractProvidedPortSetting) {
            while (actualCommSetting instanceof AbstractProvidedPortSetting) {
                actualCommSetting = ((AbstractProvidedPortSetting) actualCommSetting).getPortProviderSetting().getCommSetting();
            }
            return actualCommSetting;
        }
        return actualCommSetting;
    }

    private List<CommSettingContainer> getDDCSettingContainers(final ArrayList<DisplayNumber> detectedDispNum)
    {
        List<CommSettingContainer> ddcSettingsToCheck = new ArrayList<>();

        // On Windows, DDC settings are built per display number and displays already covered are
        // skipped. Other systems use display-independent settings and ignore detectedDispNum.
        if (OSType.detect().equals(OSType.WINDOWS)) {
            for (DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
                boolean skip = false;
                for (DisplayNumber dispNum : detectedDispNum) {
                    if (dispNum.equals(displayNumber)) {
                        skip = true;
                        break;
                    }
                }

                if (skip == false) {
                    // DDC interfaces for windows
                    CommDetectionGroup screenGroup = new CommDetectionGroup();
                    for (CommSetting commSetting : DDCSettingFactory.instance().getDisplayNumberDependentDDCSettings(displayNumber,
                                    DDCSettingFactory.instance().getAccessibleCommFilter())) {
                        ddcSettingsToCheck.add(new CommSettingContainer(commSetting, screenGroup));
                    }
                }
            }
        }
        else {
            // DDC interfaces for unix-like systems
            for (CommSetting commSetting : DDCSettingFactory.instance().getIndependentDDCSettings()) {
                ddcSettingsToCheck.add(new CommSettingContainer(commSetting, new CommDetectionGroup()));
            }
        }

        return ddcSettingsToCheck;
    }

    private final List<CommSettingContainer> getHiresUsbSettingContainers()
    {
        List<CommSettingContainer> hiresUsbToCheck = new ArrayList<>();
        Collection<String> serialNumbers = HiResUsb.findHiResSerialNumbers();
        for (String serialNumber : serialNumbers) {
            hiresUsbToCheck.add(new CommSettingContainer(new HiResUsbSetting(serialNumber), new CommDetectionGroup()));
        }
        return hiresUsbToCheck;
    }

    private final List<CommSettingContainer> getNanaoUsbSettingContainers()
    {
        List<CommSettingContainer> nanaoUsbToCheck = new ArrayList<>();
        Collection<String> serialNumbers = NanaoUsb.findNanaoSerialNumbers();
        for (String serialNumber : serialNumbers) {
            nanaoUsbToCheck.add(new CommSettingContainer(new NanaoUsbSetting(serialNumber), new CommDetectionGroup()));
        }
        return nanaoUsbToCheck;
    }

    private DetectionObserverImpl getObserverCallable()
    {
        if (observerCallable == null) {
            observerCallable = new DetectionObserverImpl();
        }
        return observerCallable;
    }

    private boolean isCommUsed(final CommSetting commSetting, final List<CommDeviceSetting> knownDevices)
    {
        CommSetting commSettingToCheck = getActualCommSetting(commSetting);
        if (knownDevices != null) {
            for (CommDeviceSetting commDeviceSetting : knownDevices) {
                CommSetting usedCommSetting = getActualCommSetting(commDeviceSetting.getCommSetting());
                // Both sides are unwrapped before their resource setting ids are compared. A null
                // device list means no comm is used.
                if (usedCommSetting.getResourceSettingId().equals(commSettingToCheck.getResourceSettingId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checks run in this order. Equal objects are duplicates. Different setting classes are
     * never duplicates. Settings whose actual comm settings have the same class count as different
     * devices. Only settings reached over different kinds of comm setting are compared by serial
     * number and device type.
     */
    private boolean isDuplicateMonitorSetting(final MonitorSetting setting1, final MonitorSetting setting2)
    {

        // same object
        if (setting1.equals(setting2)) {
            return true;
        }
        // same settings class, and same serialnumber (maybe more checks)
        if (!setting1.getClass().equals(setting2.getClass())) {

            return false;

        }
        else {

            CommSetting actualCommSetting1 = getActualCommSetting(setting1.getCommSetting());
            CommSetting actualCommSetting2 = getActualCommSetting(setting2.getCommSetting());

            if (actualCommSetting1.getClass().equals(actualCommSetting2.getClass())) {

                // same kind of comm setting: treated as different devices
                return false;
            }
            else {

                try {

                    CommDevice<?> device1 = setting1.getDevice();
                    CommDevice<?> device2 = setting2.getDevice();

                    String serialNumber1 = device1.getSerialNumberString();
                    String serialNumber2 = device2.getSerialNumberString();

                    String deviceType1 = device1.getDeviceType();
                    String deviceType2 = device2.getDeviceType();

                    // serial number 及び device type が違う場合はDuplicateではない。
                    if (!serialNumber1.equals(serialNumber2)
                                    || !deviceType1.equals(deviceType2)) {
                        return false;
                    }

                }
                catch (ResourceException e) {
                    LogHelper.error(this, "Could not read the serial number or device type");
                    // If either device cannot be read, the pair is not treated as a duplicate, so
                    // both settings survive deduplication.
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * map all {@linkplain MonitorSetting}s whose comm setting supplies a display number to the screen of that display number
     * 
     * @param mappingInfo
     */
    private void mapDDCDevices(final MappingInfo mappingInfo)
    {
        Iterator<MonitorSetting> monitorSettingIterator = mappingInfo.getMonitorSettingsToMap().iterator();
        // MonitorSettingIterator
        while (monitorSettingIterator.hasNext()) {
            MonitorSetting monitorSetting = monitorSettingIterator.next();
            CommSetting commSetting = getActualCommSetting(monitorSetting.getCommSetting());
            // A setting whose actual comm setting supplies a display number is fixed to that
            // display's screen. It is also removed from the settings still to map, so
            // mapMonitorsAutomatically never reassigns it.
            if (commSetting.isDisplayNumberProvider()) {
                DisplayNumber displayNumber = new DisplayNumber(commSetting.getSuppliedDisplayNumber());
                ScreenIndex screenIndex = displayNumber.getScreenIndex();
                monitorSetting.setScreenIndex(screenIndex, true);

                monitorSettingIterator.remove();
                mappingInfo.removeAssignedScreenParameters(screenIndex, monitorSetting.getScreenBounds());
            }
        }
    }

    private void mapEdidData(final MonitorDetectionResult detectionResult, final List<Monitor> allConnectedMonitorList)
    {

        // Each setting gets two tries. The first matches the monitor itself and skips the
        // secondary PbyP/PinP parts. The fallback matches by screen index, among primary screen
        // types only. A setting matched by neither keeps its current EDID data and screen index.
        for (MonitorSetting monitorSetting : detectionResult.getFoundMonitors()) {
            boolean found = false;
            for (Monitor edidMonitor : allConnectedMonitorList) {
                EDIData edid = edidMonitor.getDeviceSetting().getEdidData();
                if (MonitorComparator.getInstance().isSameMonitor(monitorSetting.getMonitor(), edidMonitor) == false) {
                    continue;
                }
                ScreenType screenType = edidMonitor.getScreentype();
                if (ScreenType.PBYP_RIGHT.equals(screenType)
                                || ScreenType.PBYP_BOTTOM.equals(screenType)
                                || ScreenType.PINP_SUB.equals(screenType)) {
                    // PinP Sub & PbyP Splitter
                    continue;
                }
                // Found !
                monitorSetting.setEdidData(edid);
                // The screen type is taken from the matched EDID, not from the monitor's own
                // screen type.
                monitorSetting.setScreenType(edid.getScreenType());
                monitorSetting.setScreenIndex(edidMonitor.getDeviceSetting().getScreenIndex(), true);
                found = true;
                break;
            }

            if (found == false) {
                // fall back to matching by screen index
                for (Monitor edidMonitor : allConnectedMonitorList) {
                    EDIData edid = edidMonitor.getDeviceSetting().getEdidData();
                    // Only independent screens and the first part of a PbyP split take part in the
                    // screen-index fallback. All other types are skipped.
                    switch (edid.getScreenType()) {
                    case INDEPENDENT:
                    case PBYP_INDEPENDENT:
                    case PBYP_LEFT:
                    case PBYP_TOP:
                        break;
                    default:
                        continue;
                    }

                    ScreenIndex mdScreenIndex = monitorSetting.getScreenIndex();
                    ScreenIndex edidScreenIndex = edid.getDisplayNumber().getScreenIndex();

                    // A setting that was never mapped has no screen index, so it cannot match in
                    // this pass.
                    if (mdScreenIndex == null || edidScreenIndex == null) {
                        continue;
                    }
                    if (mdScreenIndex.equals(edidScreenIndex)) {
                        // Found !
                        monitorSetting.setEdidData(edid);
                        monitorSetting.setScreenType(edid.getScreenType());
                        monitorSetting.setScreenIndex(edidMonitor.getDeviceSetting().
                                        getScreenIndex(), true);
                        found = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * map all {@linkplain MonitorSetting}s to a {@linkplain ScreenParameters}
     * primary mappings (DDC devices) and auto mappings are applied
     * 
     * @param detectionResult
     * @param allConnectedMonitorList
     * @return
     */
    private MonitorDetectionResult mapMonitors(final MonitorDetectionResult detectionResult,
                    final List<Monitor> allConnectedMonitorList)
    {

        // The order matters here. Screen bounds are set first, because mapDDCDevices releases
        // screen parameters by those bounds. Display-number mapping then takes its screens before
        // automatic mapping can claim them. EDID mapping runs last, because its fallback pass
        // matches on screen indexes assigned by the earlier steps.
        applyCommSettingProvidedScreenRectangles(detectionResult.getFoundMonitors());
        MappingInfo mappingInfo = new MappingInfo(detectionResult.getFoundMonitors(), getAvailableScreenParameters());

        // mapping DDC devices
        mapDDCDevices(mappingInfo);

        // mapping devices capable of screen mapping
        mapMonitorsAutomatically(mappingInfo, allConnectedMonitorList);

        // The mapping info is stored on the result. bundleMonitors reads it later to release the
        // screen parameters of bundled offline settings.
        detectionResult.setMappingInfo(mappingInfo);

        // mapping EDIDs
        mapEdidData(detectionResult, allConnectedMonitorList);

        detectionResult.setMapped();

        return detectionResult;
    }

    private void mapMonitorsAutomatically(final MappingInfo mappingInfo, final List<Monitor> allConnectedMonitorList)
    {
        // This tries the screens in list order, and the first screen whose ScreenMapper check
        // passes wins. The setting and the screen are both removed, so a screen takes at most one
        // monitor. Example: if monitors A and B both accept screen 0, A takes screen 0 and B is
        // tried only against the rest.
        Iterator<MonitorSetting> monitorSettingIterator = mappingInfo.getMonitorSettingsToMap().iterator();
        // MonitorSettingIterator
        while (monitorSettingIterator.hasNext()) {
            MonitorSetting monitorSetting = monitorSettingIterator.next();
            Monitor currentMonitor = (Monitor) monitorSetting.createDevice();
            Iterator<ScreenParameters> screenParametersIterator = mappingInfo.getAvailableScreenParameters().iterator();
            while (screenParametersIterator.hasNext()) {
                ScreenParameters screenParameters = screenParametersIterator.next();
                if (currentMonitor.getScreenMapper().checkForMapping(screenParameters.getScreenIndex(),
                                screenParameters.getScreenRectangle(),
                                allConnectedMonitorList)) {
                    monitorSetting.setScreenIndex(screenParameters.getScreenIndex(), true);
                    monitorSetting.setScreenBounds(screenParameters.getScreenRectangle());
                    monitorSettingIterator.remove();
                    screenParametersIterator.remove();
                    break;
                }
            }
        }
    }

    private void mapOfflineMonitors(final MappingInfo mappingInfo)
    {
        // nothing is mapped if a manually mappable monitor is left
        Iterator<MonitorSetting> monitorSettingIterator = mappingInfo.getMonitorSettingsToMap().iterator();
        // MonitorSettingIterator
        while (monitorSettingIterator.hasNext()) {
            // A single manually mappable monitor among the remaining settings cancels the whole
            // simple assignment.
            MonitorSetting monitorSetting = monitorSettingIterator.next();
            Monitor currentMonitor = monitorSetting.getMonitor();
            if (currentMonitor instanceof ManuallyMappableMonitor) {
                return;
            }
        }
        // Mapping by simple assignment
        monitorSettingIterator = mappingInfo.getMonitorSettingsToMap().iterator();
        Iterator<ScreenParameters> screenParametersIterator = mappingInfo.getAvailableScreenParameters().iterator();
        // MonitorSettingIterator
        while (monitorSettingIterator.hasNext() && screenParametersIterator.hasNext()) {
            MonitorSetting monitorSetting = monitorSettingIterator.next();
            ScreenParameters screenParameters = screenParametersIterator.next();
            monitorSetting.setScreenIndex(screenParameters.getScreenIndex(), true);
            monitorSetting.setScreenBounds(screenParameters.getScreenRectangle());
            monitorSettingIterator.remove();
            screenParametersIterator.remove();
        }
    }

    /**
     * Removes duplicate {@linkplain MonitorSetting}s from a given (detectionResult) list, so that in the end only one {@linkplain MonitorSetting}
     * is left from a pair of duplicate instances.<br>
     * USB settings are always preferred, DDC settings are compared by {@linkplain DdcSettingsComparator}.
     * 
     * @param monitorDetectionResult
     *            The result list to fixup.
     * @return the fixed-up List
     */
    private MonitorDetectionResult removeDuplicateMonitorSettings(final MonitorDetectionResult monitorDetectionResult)
    {
        List<MonitorSetting> acceptedMonitorSettings = new ArrayList<>();
        DdcSettingsComparator ddcComparator = new DdcSettingsComparator();
        // The result depends on order: each setting is compared only with the settings accepted so
        // far. On a duplicate, USB beats everything and DDC beats anything except USB. Between two
        // DDC settings the DdcSettingsComparator decides. For any other kind, the one accepted
        // first is kept.
        for (MonitorSetting settingToCheck : monitorDetectionResult.getFoundMonitors()) {
            if (settingToCheck instanceof OfflineMonitorSetting) {
                // dont care for offline monitors
                acceptedMonitorSettings.add(settingToCheck);
                continue;
            }
            boolean settingMustBeAdded = true;
            // now compare with all accepted monitors

            Iterator<MonitorSetting> acceptedSettingsIterator = acceptedMonitorSettings.iterator();
            while (acceptedSettingsIterator.hasNext()) {
                MonitorSetting currentAcceptedSetting = acceptedSettingsIterator.next();
                if (currentAcceptedSetting instanceof OfflineMonitorSetting) {
                    // dont care for offline monitors
                    continue;
                }

                if (isDuplicateMonitorSetting(settingToCheck, currentAcceptedSetting)) {
                    // Now we have a duplicate, prefer the one with the "better" comm settings
                    CommSetting checkedActualCommSetting = getActualCommSetting(settingToCheck.getCommSetting());
                    CommSetting acceptedActualCommSetting = getActualCommSetting(currentAcceptedSetting.getCommSetting());

                    if (checkedActualCommSetting instanceof AbstractUsbSetting) {
                        // Always take the USB setting
                        if (!(acceptedActualCommSetting instanceof AbstractUsbSetting)) {
                            acceptedSettingsIterator.remove();
                            settingMustBeAdded = true;
                        }
                        else {
                            settingMustBeAdded = false;
                        }

                    }
                    else if (checkedActualCommSetting instanceof DDCSetting) {

                        // prefer any DDC alternatives before
                        if (acceptedActualCommSetting instanceof AbstractUsbSetting) {
                            settingMustBeAdded = false;
                        }
                        else if (acceptedActualCommSetting instanceof DDCSetting) {
                            // prefer another DDC setting only of it is better
                            if (ddcComparator.compare((DDCSetting) acceptedActualCommSetting, (DDCSetting) checkedActualCommSetting) < 0) {
                                // new Setting is better --> replace the settings
                                acceptedSettingsIterator.remove();
                                settingMustBeAdded = true;
                            }
                            else {
                                settingMustBeAdded = false;
                            }
                        }
                        else {
                            // check setting is DDC but not USB, so prefer before
                            acceptedSettingsIterator.remove();
                            settingMustBeAdded = true;
                        }
                    }
                    else {
                        settingMustBeAdded = false;
                    }
                    // only two could be duplicate
                    break;
                }
            }
            if (settingMustBeAdded) {
                acceptedMonitorSettings.add(settingToCheck);
            }
        }
        // The found monitors are replaced in place, and the same result object is returned.
        monitorDetectionResult.setMonitors(acceptedMonitorSettings);
        return monitorDetectionResult;

    }

    private MonitorDetectionResult removeDDCConnectionForSimadzu(final MonitorDetectionResult monitorDetectionResult)
    {
        List<MonitorSetting> acceptedMonitorSettings = new ArrayList<>();
        // Only RealtekMonitorSetting entries are filtered here. One whose device type cannot be
        // read is dropped, because the catch does not add it back.
        for (MonitorSetting monitorSetting : monitorDetectionResult.getFoundMonitors()) {
            if (monitorSetting instanceof RealtekMonitorSetting) {
                try {
                    // DDC connections of "SC" device types are dropped
                    if (monitorSetting.getMonitor().getDeviceType().endsWith("SC")
                                    && monitorSetting.getCommSetting().getCommType().equals("DDC")) {
                        continue;
                    }
                    acceptedMonitorSettings.add(monitorSetting);
                }
                catch (ResourceException e) {
                    LogHelper.debug(this, e.getCause().getMessage());
                }
            }
            else {
                acceptedMonitorSettings.add(monitorSetting);
            }
        }
        monitorDetectionResult.setMonitors(acceptedMonitorSettings);
        return monitorDetectionResult;
    }

    /**
     * MonitorDetection時にwide viewやmirroring対象のシリアルLCDディスプレイが検出された場合は、不要情報となる為、取り除く
     * 
     * @param result
     * @param allConnectedMonitorList
     * @return
     */
    private MonitorDetectionResult removeDdcciMirrorAndWideViewDetectionResult(final MonitorDetectionResult result,
                    final List<Monitor> allConnectedMonitorList)
    {
        List<MonitorSetting> acceptedMonitorSettings = new ArrayList<>();

        MonitorDetectionResult removedNoIndependentDetectionResult = new MonitorDetectionResult();
        // Only settings using a DDCSettingWindows comm setting can reach the new result. All other
        // settings are left out, and the returned result is a new object without mapping info.
        for (MonitorSetting settingToCheck : result.getFoundMonitors()) {
            boolean needDetectionMonitor = true;
            if (settingToCheck.getCommSetting() instanceof DDCSettingWindows) {
                DDCSettingWindows commSetting = (DDCSettingWindows) settingToCheck.getCommSetting();
                DisplayNumber checkDisplayNumber = commSetting.getDisplayNumber();
                for (Monitor connectMonitor : allConnectedMonitorList) {
                    ScreenType screenType = connectMonitor.getDeviceSetting().getScreentype();
                    if (screenType.equals(ScreenType.WIDEVIEW) ||
                                    screenType.equals(ScreenType.MIRRORING)) {

                        // A DDC setting is dropped when its display number equals the EDID display
                        // number of a wide-view or mirroring monitor.
                        if (checkDisplayNumber.equals(connectMonitor.getDeviceSetting().getEdidData().getDisplayNumber())) {
                            needDetectionMonitor = false;
                            break;
                        }
                    }
                }
                if (needDetectionMonitor) {
                    acceptedMonitorSettings.add(settingToCheck);
                }
            }
        }

        removedNoIndependentDetectionResult.setMonitors(acceptedMonitorSettings);
        return removedNoIndependentDetectionResult;
    }

    /**
     * Keeps only one setting of devices with the same serial number and device type, chosen by the kind of comm setting.
     *
     * @param result
     * @return
     */
    private MonitorDetectionResult removeLowerPriorityMonitorDetectionResult(final MonitorDetectionResult result)
    {
        Collection<MonitorSetting> monitorSettings = result.getFoundMonitors();
        // Zero or one setting is returned unchanged.
        if (monitorSettings.size() <= 1) {
            return result;
        }
        List<MonitorSetting> detectedMonitorSettingList = new ArrayList<>();
        // The HashSet absorbs the same setting being chosen from both sides of a pair. The order
        // of the output list does not follow the input.
        HashSet<MonitorSetting> detectedMonitorSettingTree = new HashSet<>();
        List<CommDevice<?>> deviceList = new ArrayList<>();

        for (MonitorSetting setting : monitorSettings) {
            // Serial number and device type are read once here. A failure is only logged, and the
            // device is still compared below.
            CommDevice<?> device = setting.createDevice();
            try {
                device.getSerialNumberString();
                device.getDeviceType();
            }
            catch (ResourceException e) {
                LogHelper.error(this, e, "error getting serial number");
            }
            deviceList.add(device);
        }
        for (CommDevice<?> device1 : deviceList) {
            boolean uniqueSetting = true;
            for (CommDevice<?> device2 : deviceList) {
                if (device1.equals(device2)) {
                    continue;
                }
                // Only devices whose settings have the same class are compared with each other.
                if (!device1.getDeviceSetting().getClass().equals(device2.getDeviceSetting().getClass())) {
                    // exclude different DeviceSettings
                    continue;
                }
                try {
                    String serialNumber1 = device1.getSerialNumberString();
                    String serialNumber2 = device2.getSerialNumberString();

                    String deviceType1 = device1.getDeviceType();
                    String deviceType2 = device2.getDeviceType();

                    CommSetting actualCommSetting1 = getActualCommSetting(device1.getCommSetting());
                    CommSetting actualCommSetting2 = getActualCommSetting(device2.getCommSetting());

                    if (serialNumber1.equals(serialNumber2)
                                    && deviceType1.equals(deviceType2)) {

                        uniqueSetting = false;

                        // Every pair is seen from both sides. Example: USB device A and DDC device
                        // B with equal serial and type. From A, A is kept because it is USB. From
                        // B, A is kept because the other side is USB. The result is A only.
                        if (actualCommSetting1 instanceof AbstractUsbSetting) {
                            detectedMonitorSettingTree.add((MonitorSetting) device1.getDeviceSetting());

                        }
                        else if (actualCommSetting1 instanceof SerialPortSetting) {

                            detectedMonitorSettingTree.add((MonitorSetting) device2.getDeviceSetting());
                        }
                        else if (actualCommSetting1 instanceof DDCSetting) {
                            if (actualCommSetting2 instanceof AbstractUsbSetting) {
                                // DDC settings are not used if there is already another connection:
                                detectedMonitorSettingTree.add((MonitorSetting) device2.getDeviceSetting());
                            }
                            else {
                                detectedMonitorSettingTree.add((MonitorSetting) device1.getDeviceSetting());
                            }
                        }

                    }
                }
                catch (ResourceException e) {
                    LogHelper.error(this, e, "error getting serial number");
                }
            }
            if (uniqueSetting) {
                detectedMonitorSettingTree.add((MonitorSetting) device1.getDeviceSetting());
            }
        }
        Iterator<MonitorSetting> ite = detectedMonitorSettingTree.iterator();
        while (ite.hasNext()) {
            detectedMonitorSettingList.add(ite.next());
        }
        result.setMonitors(detectedMonitorSettingList);

        return result;
    }

    private List<CommSettingContainer> removeUsedComms(final List<CommSettingContainer> commSettingContainers,
                    final List<CommDeviceSetting> commDevicesToIgnore)
    {
        Iterator<CommSettingContainer> it = commSettingContainers.iterator();
        while (it.hasNext()) {
            CommSettingContainer commSettingContainer = it.next();
            if (isCommUsed(commSettingContainer.getCommSetting(), commDevicesToIgnore)) {
                // Entries are removed from the given list itself, and that same list is returned.
                it.remove();
            }
        }
        return commSettingContainers;
    }

}
