package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.device.SerialDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry points for the serial port stand-in (stubs/native/SerialPort.x86_64.c): the calls for a
 * port that has a simulated device.
 */
public final class SerialBridge {

    private static final Map<Integer, SerialDevice> OPEN = new HashMap<>();

    private static int nextId;

    private SerialBridge() {
    }

    /**
     * @return a handle, or -1 if no simulated device sits on that port
     */
    public static synchronized int open(String port) {
        final SerialDevice device = Simulation.get().getSerialDevice(port);
        if (device == null) {
            return -1;
        }
        device.open();
        final int id = nextId++;
        OPEN.put(id, device);
        return id;
    }

    public static synchronized void close(int id) {
        final SerialDevice device = OPEN.remove(id);
        if (device != null && !OPEN.containsValue(device)) {
            device.close();
        }
    }

    public static int write(int id, byte[] data) {
        device(id).write(data);
        return data.length;
    }

    public static int read(int id, byte[] data, int timeout) {
        return device(id).read(data, 0, data.length, timeout);
    }

    public static int available(int id) {
        return device(id).available();
    }

    private static synchronized SerialDevice device(int id) {
        final SerialDevice device = OPEN.get(id);
        if (device == null) {
            throw new IllegalStateException("serial handle " + id + " is not open");
        }
        return device;
    }
}
