package com.garrolor.stubs.sensor;

import com.garrolor.stubs.monitor.SimulatedPanel;

/**
 * Stand-in for a Sequel ALSM luminance meter behind the vendor's driver library: its
 * calibration slots, integration time and a reading of the screen it looks at.
 */
public class SequelSensor {

    private final SimulatedPanel panel;

    private final long serialNumber = 40012L;

    private final long calibrationDate = 1_600_000_000_000L;

    private boolean open;

    private int calibration;

    private double integrationTime = 0.5;

    public SequelSensor(SimulatedPanel panel) {
        this.panel = panel;
    }

    public synchronized int open(String port) {
        open = true;
        return 0;
    }

    public synchronized int close() {
        final boolean wasOpen = open;
        open = false;
        return wasOpen ? 0 : 1;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public long getCalibrationDate() {
        return calibrationDate;
    }

    public synchronized int getCalibration() {
        return calibration;
    }

    public synchronized void setCalibration(int calibration) {
        this.calibration = calibration;
    }

    public synchronized double getIntegrationTime() {
        return integrationTime;
    }

    public synchronized void setIntegrationTime(double seconds) {
        integrationTime = seconds;
    }

    /**
     * @return Y, x, y of what the meter sees
     */
    public double[] measureYxy() {
        final double[] xyz = panel.measureXYZ();
        return new double[] { xyz[1], xyz[3], xyz[4] };
    }
}
