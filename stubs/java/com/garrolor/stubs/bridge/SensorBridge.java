package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.monitor.SimulatedPanel;
import com.garrolor.stubs.sensor.LibMdSensor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry points for the sensor library stand-ins (stubs/native/measurementdevice.c,
 * libCA210USB.c, mSensor.c, G1ctrl.c, libRadiLight.c): open handles on the simulated sensors.
 * Results follow the libraries: 0 for success, an error code otherwise.
 */
public final class SensorBridge {

    /** MDEnumConnectedDevices: no device at that index. */
    public static final int END_OF_LIST = -2147483637;

    /** Generic failure code. */
    public static final int ERROR = 0x80000001;

    private static final int HID_BASE = 0x100;

    private static final Map<Long, LibMdSensor> OPEN = new HashMap<>();

    private static long nextHandle = 1;

    private static int radiLightsFound;

    private SensorBridge() {
    }

    private static List<LibMdSensor> sensors() {
        return Simulation.get().getLibMdSensors();
    }

    public static int enumerate(int index, int[] ids) {
        int connected = 0;
        for (LibMdSensor sensor : sensors()) {
            if (sensor.isConnected() && connected++ == index) {
                ids[0] = sensor.getDeviceId();
                ids[1] = sensor.getIndividualId();
                return 0;
            }
        }
        return END_OF_LIST;
    }

    private static synchronized long open(LibMdSensor sensor) {
        if (sensor == null || !sensor.isConnected() || OPEN.containsValue(sensor)) {
            return 0;
        }
        final long handle = nextHandle++;
        OPEN.put(handle, sensor);
        return handle;
    }

    public static long open(int deviceId) {
        for (LibMdSensor sensor : sensors()) {
            if (sensor.getDeviceId() == deviceId && sensor.isConnected()) {
                return open(sensor);
            }
        }
        return 0;
    }

    public static long openIndividual(int individualId) {
        for (LibMdSensor sensor : sensors()) {
            if (sensor.getIndividualId() == individualId) {
                return open(sensor);
            }
        }
        return 0;
    }

    public static synchronized int close(long handle) {
        return OPEN.remove(handle) == null ? ERROR : 0;
    }

    private static synchronized LibMdSensor sensor(long handle) {
        return OPEN.get(handle);
    }

    public static String serial(long handle) {
        final LibMdSensor sensor = sensor(handle);
        return sensor == null ? null : sensor.getSerialNumber();
    }

    public static String name(long handle) {
        final LibMdSensor sensor = sensor(handle);
        return sensor == null ? null : sensor.getName();
    }

    public static boolean isValid(long handle) {
        final LibMdSensor sensor = sensor(handle);
        return sensor != null && sensor.isConnected();
    }

    public static int measureXYZ(long handle, double[] xyz) {
        final LibMdSensor sensor = sensor(handle);
        if (sensor == null || !sensor.isConnected()) {
            return ERROR;
        }
        System.arraycopy(sensor.measureXYZ(), 0, xyz, 0, 5);
        return 0;
    }

    public static synchronized int hidHandle(long handle) {
        return OPEN.containsKey(handle) ? HID_BASE + (int) handle : 0;
    }

    public static int illuminance(int hidHandle, double[] lux) {
        final LibMdSensor sensor = sensor(hidHandle - HID_BASE);
        if (sensor == null || !sensor.isConnected()) {
            return ERROR;
        }
        lux[0] = sensor.illuminance();
        return 0;
    }

    public static int upperIlluminance(int hidHandle, double[] lux) {
        return illuminance(hidHandle, lux);
    }

    /**
     * What a sensor at the middle of the first simulated monitor's screen reads now.
     *
     * @return luminance in cd/m², x, y
     */
    public static double[] measureScreen() {
        final List<SimulatedPanel> panels = Simulation.get().getPanels();
        final double[] xyz = (panels.isEmpty() ? new SimulatedPanel() : panels.get(0)).measureXYZ();
        return new double[] { xyz[1], xyz[3], xyz[4] };
    }

    /**
     * @return the calibration date of the sensor in seconds since 1970
     */
    public static long calibrationDate(long handle) {
        // Every open handle gets the same fixed calibration time, whatever the sensor, while a
        // real sensor library reports the date stored in each device. A handle that is not open
        // gives -1.
        return sensor(handle) == null ? -1 : 1_600_000_000L;
    }

    public static synchronized int radiLightFind() {
        radiLightsFound = Simulation.get().getRadiLightCount();
        return radiLightsFound;
    }

    public static synchronized int radiLightRelease() {
        if (radiLightsFound == 0) {
            return ERROR;
        }
        radiLightsFound = 0;
        return 0;
    }
}
