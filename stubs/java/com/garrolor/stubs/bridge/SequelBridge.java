package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.sensor.SequelSensor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entry points for the Sequel driver stand-in (stubs/native/SequelLMDriverNative.x86_64.c), with
 * the native methods' arguments; 0 means success, as in the driver.
 */
public final class SequelBridge {

    private static final int NOT_OPEN = 2;

    private static final int NO_DEVICE = 3;

    private SequelBridge() {
    }

    private static SequelSensor sensor() {
        return Simulation.get().getSequelSensor();
    }

    private static int check() {
        final SequelSensor sensor = sensor();
        if (sensor == null) {
            return NO_DEVICE;
        }
        return sensor.isOpen() ? 0 : NOT_OPEN;
    }

    public static int open(String port) {
        final SequelSensor sensor = sensor();
        return sensor == null ? NO_DEVICE : sensor.open(port);
    }

    public static int close() {
        final SequelSensor sensor = sensor();
        return sensor == null ? NO_DEVICE : sensor.close();
    }

    public static int autoMeasureYxy(double[] yxy) {
        final int state = check();
        if (state == 0) {
            System.arraycopy(sensor().measureYxy(), 0, yxy, 0, 3);
        }
        return state;
    }

    public static int getSerialNumber(long[] serial) {
        final int state = check();
        if (state == 0) {
            serial[0] = sensor().getSerialNumber();
        }
        return state;
    }

    public static int getCalibrationDate(String[] date) {
        final int state = check();
        if (state == 0) {
            date[0] = new SimpleDateFormat("yyyy-MM-dd").format(new Date(sensor().getCalibrationDate()));
        }
        return state;
    }

    public static int getCalibrationDateMs(long[] date) {
        final int state = check();
        if (state == 0) {
            date[0] = sensor().getCalibrationDate();
        }
        return state;
    }

    public static int getCalibratorType(int[] type) {
        final int state = check();
        if (state == 0) {
            type[0] = 0;
        }
        return state;
    }

    public static int getCurrentCalibration(int[] number) {
        final int state = check();
        if (state == 0) {
            number[0] = sensor().getCalibration();
        }
        return state;
    }

    public static int selectCalibration(int number) {
        final int state = check();
        if (state == 0) {
            if (number < 0 || number > 3) {
                return 1;
            }
            sensor().setCalibration(number);
        }
        return state;
    }

    public static int getIntegrationTime(double[] seconds) {
        final int state = check();
        if (state == 0) {
            seconds[0] = sensor().getIntegrationTime();
        }
        return state;
    }

    public static int setIntegrationTime(double seconds) {
        final int state = check();
        if (state == 0) {
            sensor().setIntegrationTime(seconds);
        }
        return state;
    }

    /**
     * Four slots; the first holds the factory calibration (unit matrix), the others are empty.
     */
    public static int getSequelCalibrationData(int number, boolean[] valid, double[] matrix, char[] description, long[] date) {
        final int state = check();
        if (state != 0) {
            return state;
        }
        if (number < 0 || number > 3) {
            return 1;
        }
        valid[0] = number == 0;
        for (int i = 0; i < 9; i++) {
            matrix[i] = number == 0 && i % 4 == 0 ? 1.0 : 0.0;
        }
        final String text = number == 0 ? "FACT " : "     ";
        text.getChars(0, Math.min(text.length(), description.length), description, 0);
        date[0] = number == 0 ? sensor().getCalibrationDate() / 1000 : 0;
        return 0;
    }

    public static int setZeroCalibration() {
        // Only the open state is checked, and success is reported without any zero calibration
        // being done on the simulated sensor, unlike the driver call this stands in for.
        return check();
    }
}
