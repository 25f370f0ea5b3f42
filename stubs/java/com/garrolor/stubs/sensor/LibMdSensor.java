package com.garrolor.stubs.sensor;

import com.garrolor.stubs.monitor.SimulatedPanel;

/**
 * Stand-in for a sensor reached through the vendor's measurement device libraries
 * (libmeasurementdevice, libCA210USB, libmSensor, libG1ctrl): its identity and a reading of the
 * screen it looks at.
 */
public class LibMdSensor {

    /**
     * The sensor types with the device ID the libraries use for them.
     */
    public enum Type {
        CHROMA5(8, "Chroma5", "C5-0001"),
        EIZO_SENSOR_G2(9, "SwingSensor G2", "G2000001"),
        BUILTIN_SENSOR_G1(10, "BuiltIn SwingSensor G1", "G1000001"),
        UX2(19, "UX2", "UX200001"),
        CA210(103, "CA-210", "CA210001"),
        LXCAN(150, "LX-Can", "LX000001"),
        MAVOSPOT2(151, "Mavo-Spot 2", "MS200001"),
        CDMON(152, "CD-mon", "CDM00001"),
        CDLUX(153, "CD-lux", "CDL00001"),
        X2LIGHT(154, "RaySafe X2 Light", "X2L00001");

        private final int deviceId;
        private final String name;
        private final String serialNumber;

        Type(int deviceId, String name, String serialNumber) {
            this.deviceId = deviceId;
            this.name = name;
            this.serialNumber = serialNumber;
        }

        public int getDeviceId() {
            return deviceId;
        }
    }

    private final Type type;

    private final SimulatedPanel panel;

    private final int individualId;

    private static int nextIndividualId = 1;

    private boolean connected = true;

    public LibMdSensor(Type type, SimulatedPanel panel) {
        this.type = type;
        this.panel = panel;
        synchronized (LibMdSensor.class) {
            this.individualId = nextIndividualId++;
        }
    }

    public Type getType() {
        return type;
    }

    public int getDeviceId() {
        return type.deviceId;
    }

    public int getIndividualId() {
        return individualId;
    }

    public String getName() {
        return type.name;
    }

    public String getSerialNumber() {
        return type.serialNumber;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Plugs the sensor in or out.
     */
    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * @return X, Y, Z, x, y of what the sensor sees
     */
    public double[] measureXYZ() {
        return panel.measureXYZ();
    }

    /**
     * @return illuminance in lux at the sensor's ambient light window
     */
    public double illuminance() {
        return panel.illuminance();
    }
}
