package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy.DummyRevEDisplaySetting;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains default auto detection parameters.
 * 
 */
public final class DefaultADParameters {

    /**
     * Initializes a new instance of this class.
     */
    private DefaultADParameters() {
        // nothing to do here
    }

    /**
     * Default value for {@link #getBusMonitorDetectionTimeout()}.
     */
    private static final int BUS_MONITOR_DETECTION_TIMEOUT = 120000;

    /**
     * Default value for {@link #getMDevDetectionTimeout()}.
     */
    private static final int MDEV_DETECTION_TIMEOUT = 30000;

    /**
     * Default value for {@link #getMDevSearchCount()}.
     */
    private static final int MDEV_SEARCH_COUNT = 5;

    /**
     * Default value for {@link #getMonitorDetectionTimeout()}.
     */
    private static final int MONITOR_DETECTION_TIMEOUT = 60000;

    /**
     * Default value for {@link #getMonitorSearchCount()}.
     */
    private static final int MONITOR_SEARCH_COUNT = 99;

    /**
     * Default value for {@link #searchForAllConnectedMonitors()}.<br>
     * <br>
     * <b>If set to true,
     *     all connected monitors will be included. This usually might mean a couple of
     *         monitors to detect - even ones that are turned off - thus extending the
     *         autodetection process.</b>
     */
    private static final boolean SEARCH_FOR_ALL_MONITORS = false;

    /**
     * Default value for {@link #searchForSerialBusMonitors()}.<br>
     * <br>
     * <b>If set to true, search for monitors connected to serial bus will be enabled.</b>
     */
    private static final boolean SEARCH_SERIAL_BUS_MONITORS = false;

    /**
     * Default value for {@link #searchForHiResUSBMonitors()}.<br>
     * <br>
     * <b>If set to true, search for monitors connected to hi res USB will be enabled.</b>
     */
    private static final boolean SEARCH_HIRES_USB_MONITORS = true;

    /**
     * Default value for {@link #searchForSerialPortMDevs()}.<br>
     * <br>
     * <b>If set to true, search for measurement devices connected to serial ports will be enabled.</b>
     */
    private static final boolean SEARCH_SERIAL_PORT_MDEVS = true;

    /* **************************
     *          GETTERS
     * **************************/

    /**
     * Returns a timeout value for bus monitor detection.
     * @return A timeout value for bus monitor detection.
     */
    static int getBusMonitorDetectionTimeout() {

        // This is twice the monitor detection timeout and four times the mdev detection timeout.
        return BUS_MONITOR_DETECTION_TIMEOUT;

    }

    /**
     * Returns a list with no bus monitors blacklisted by the {@link MonitorManagerBean}.
     * @return A list with no bus monitors blacklisted by the {@link MonitorManagerBean}.
     */
    static List<Class<? extends BusMonitorSetting>> getBusMonitorSettingClasses() {
        // The base list is built fresh on every call.
        List<Class<? extends BusMonitorSetting>> monitorSettingClasses = new ArrayList<>();

        monitorSettingClasses.add(DummyRevEDisplaySetting.class);

        // The blacklist is read on every call, so blacklist changes take effect at the next call.
        // The result may be empty if the only entry is blacklisted.
        return CollectionHelper.getDifferenceList(monitorSettingClasses, MonitorManagerBean.getInstance().getBlacklist());
    }

    /**
     * Returns a timeout value for mdev detection.
     * @return A timeout value for mdev detection.
     */
    static int getMDevDetectionTimeout() {

        // This is half the monitor detection timeout.
        return MDEV_DETECTION_TIMEOUT;

    }

    /**
     * Returns the total number of measuring device searches to be performed before giving up.
     * @return The total number of measuring device searches to be performed before giving up.
     */
    static int getMDevSearchCount() {

        // Measurement devices get 5 searches, against 99 for monitors.
        return MDEV_SEARCH_COUNT;

    }

    /**
     * Returns a timeout value for monitor detection.
     * @return A timeout value for monitor detection.
     */
    static int getMonitorDetectionTimeout() {

        // This is half the bus monitor timeout and twice the mdev timeout.
        return MONITOR_DETECTION_TIMEOUT;

    }

    /**
     * Returns the total number of monitor searches to be performed before giving up.
     * @return The total number of monitor searches to be performed before giving up.
     */
    static int getMonitorSearchCount() {

        // This is far above the mdev search count of 5.
        return MONITOR_SEARCH_COUNT;

    }

    /* **************************
     *          FLAGS
     * **************************/

    /**
     * Returns the default value for searching for all connected monitors.
     * @return The default value for searching for all connected monitors.
     */
    static boolean searchForAllConnectedMonitors() {

        // False keeps detection shorter. True would also include monitors that are turned off.
        return SEARCH_FOR_ALL_MONITORS;

    }

    /**
     * Returns the default value for searching for monitors connected to hi res USB.
     * @return The default value for searching for monitors connected to hi res USB.
     */
    static boolean searchForHiResUSBMonitors() {

        // Of the four flags, only hi-res USB monitors and serial-port mdevs are on by default.
        return SEARCH_HIRES_USB_MONITORS;

    }

    /**
     * Returns the default value for searching for serial bus monitors.
     * @return The default value for searching for serial bus monitors.
     */
    static boolean searchForSerialBusMonitors() {

        // Off by default, unlike the hi-res USB search.
        return SEARCH_SERIAL_BUS_MONITORS;

    }

    /**
     * Returns the default value for searching for measurement devices on serial ports.
     * @return The default value for searching for measurement devices on serial ports.
     */
    static boolean searchForSerialPortMDevs() {

        // On by default, like the hi-res USB monitor search.
        return SEARCH_SERIAL_PORT_MDEVS;

    }

}
