/*
 * Probes one port for bus monitors by trying every candidate setting class at bus addresses 1 to
 * 10 and collecting the settings that checkAndSpecify accepts. For each class, a single setting
 * instance is reused across addresses until a device is found, and then a new one is created for
 * the next address. Before every probe the observer is asked whether detection is finished, which
 * ends the search early with the results so far. Devices already in the ignore list, matched by
 * bus address and physical port ID, are skipped, and each hit is reported to the observer.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.api.BusMonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serial Bus detection callable for a port on the computer.
 *
 * Bus Number from 1 to 10 are available.
 */
public class SerialBusDetectionCallable extends AbstractDeviceDetectionCallable<BusMonitorSetting> {

    private static final byte MAX_BUS_ADDRESS = 0x0a;
    /**
     * May be null, in which case no address is skipped; only BusMonitorSetting entries in it can
     * cause a skip.
     */
    private final List<CommDeviceSetting> commDeviceSettingsToIgnore;

    /**
     * Creates a new detection callable for a port on the computer.
     *
     * @param commSettingContainer
     *            comm setting container for this callable.
     * @param possibleDeviceSettingClassList
     *            collection of setting classes which could be connected to this port
     * @param commDeviceSettingsToIgnore
     *            the list of detected comm device settings
     * @param observer detection observer
     */
    public SerialBusDetectionCallable(final CommSettingContainer commSettingContainer,
            final Collection<Class<? extends BusMonitorSetting>> possibleDeviceSettingClassList,
            final List<CommDeviceSetting> commDeviceSettingsToIgnore,
            final DetectionObserver observer) {
        super(commSettingContainer, possibleDeviceSettingClassList, observer);
        this.commDeviceSettingsToIgnore = commDeviceSettingsToIgnore;
    }

    @Override
    public final List<CommDeviceSetting> doCall() {
        List<CommDeviceSetting> resultList = new ArrayList<CommDeviceSetting>();
        // run trough all DeviceSettings of same port
        for (Class<? extends BusMonitorSetting> deviceSettingClass : this.getDeviceSettingClassList()) {

            // Created lazily in the loop below and kept across addresses after a failed probe. It
            // is set back to null after a hit, so a found setting is not changed by the next
            // address.
            BusMonitorSetting currentDeviceSetting = null;

            // Bus address of device classes is 0x01 to 0x0a
            for (byte busAddress = 0x01; busAddress <= MAX_BUS_ADDRESS; busAddress++) {
                if (currentDeviceSetting == null) {
                    try {
                        currentDeviceSetting = ObjectFactory.createObject(deviceSettingClass);
                    } catch (WrappedRuntimeException ex) {
                        LogHelper.warn(this, ex, "error creating currentDeviceSetting");
                        // Creation is retried at the next address, so a class that cannot be
                        // created is attempted ten times and logged each time.
                        continue;
                    }
                }

                // Checked before every probe, so a finished observer returns the partial list
                // without probing the remaining addresses or classes.
                if (this.getObserver().isFinished()) {
                    LogHelper.debug(this, Thread.currentThread().getName() + ": interrupted by observer");
                    return resultList;
                }
                this.setThreadName(currentDeviceSetting.getClass(), this.getCommSetting());
                LogHelper.debug(this, Thread.currentThread().getName() + ": check for BusMonitor at "
                        + this.getCommSetting().getPhysicalPortId() + " Bus " + busAddress);
                // Both values are overwritten on each iteration, which is how the reused instance
                // moves on to the next address.
                currentDeviceSetting.setCommSetting(this.getCommSetting().clone());
                currentDeviceSetting.setBusAddress(busAddress);
                if (!this.doIgnoreDeviceSetting(currentDeviceSetting)) {
                    try {
                        CommDeviceSetting checkedAndSpecifiedSetting = this.checkAndSpecify(currentDeviceSetting);

                        // The returned setting is given a second clone() result of the callable's
                        // comm setting, replacing whatever comm setting checkAndSpecify left on
                        // it.
                        CommSetting clonedCommSetting = this.getCommSetting().clone();
                        checkedAndSpecifiedSetting.setCommSetting(clonedCommSetting);
                        resultList.add(checkedAndSpecifiedSetting);
                        LogHelper.debug(this, Thread.currentThread().getName() + ": BusMonitor at "
                                + this.getCommSetting().getPhysicalPortId() + " Bus " + busAddress + " found !!");
                        this.getObserver().notifyDetection(this.getCommDetectionGroup());
                        currentDeviceSetting = null;
                    } catch (NoDeviceFoundException ex) {
                        // No device at this address: the same instance is kept and the loop moves
                        // on to the next address.
                        Thread.yield();
                    }
                }
            }
        }
        LogHelper.debug(this, Thread.currentThread().getName() + ": all checked");
        return resultList;
    }

    private boolean commSettingsAreEqual(final BusMonitorSetting setting1, final BusMonitorSetting setting2) {
        // Two settings count as the same device when both the bus address and the physical port ID
        // match; the comm settings are not compared in any other way.
        if (setting1.getBusAddress() == setting2.getBusAddress()
                && setting1.getCommSetting().getPhysicalPortId().equals(setting2.getCommSetting().getPhysicalPortId())) {
            return true;
        }
        return false;
    }

    private boolean doIgnoreDeviceSetting(final BusMonitorSetting currentDeviceSetting) {
        if (this.commDeviceSettingsToIgnore == null) {
            return false;
        }
        Iterator<CommDeviceSetting> iterator = this.commDeviceSettingsToIgnore.iterator();
        while (iterator.hasNext()) {
            CommDeviceSetting deviceSetting = iterator.next();
            if (deviceSetting instanceof BusMonitorSetting
                    && this.commSettingsAreEqual((BusMonitorSetting) deviceSetting, currentDeviceSetting)) {
                return true;
            }
        }
        return false;
    }
}
