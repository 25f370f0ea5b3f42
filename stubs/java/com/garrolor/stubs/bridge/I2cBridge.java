package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.device.I2cDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry points for the DDC stand-ins (stubs/native/UniversalDDCLinux, Mdm1LibAdapter,
 * Mdm2LibAdapter, AtiAdlDriver): the simulated DDC/I2C buses, by name ("ati:ADAPTER:DISPLAY",
 * "mdm:PORT", or a device path).
 */
public final class I2cBridge {

    private static final Map<Integer, I2cDevice> OPEN = new HashMap<>();

    private static int nextId;

    private I2cBridge() {
    }

    /**
     * @return a handle, or -1 if there is no simulated bus of that name
     */
    public static synchronized int open(String bus) {
        final I2cDevice device = Simulation.get().getI2cBuses().get(bus);
        if (device == null) {
            return -1;
        }
        final int id = nextId++;
        OPEN.put(id, device);
        return id;
    }

    public static synchronized void close(int id) {
        OPEN.remove(id);
    }

    public static boolean transfer(int id, int address, byte[] write, byte[] read) {
        final I2cDevice device;
        synchronized (I2cBridge.class) {
            device = OPEN.get(id);
        }
        if (device == null) {
            throw new IllegalStateException("I2C handle " + id + " is not open");
        }
        return device.transfer(address, write, read);
    }

    /**
     * @return how many simulated buses have a name starting with the prefix
     */
    public static int busCount(String prefix) {
        int count = 0;
        for (String name : Simulation.get().getI2cBuses().keySet()) {
            if (name.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return x, y, width, height of the bus's display, or null if there is no such bus
     */
    public static int[] busRectangle(String bus) {
        final I2cDevice device = Simulation.get().getI2cBuses().get(bus);
        return device == null ? null : device.screenRectangle();
    }
}
