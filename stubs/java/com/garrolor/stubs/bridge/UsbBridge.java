package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.device.UsbDevice;

/**
 * Entry points for the USB stand-in (stubs/native/UsbPortPeerLibusb.x86_64.c): the simulated
 * USB devices, numbered in the order of {@link Simulation#getUsbDevices()}.
 */
public final class UsbBridge {

    private UsbBridge() {
    }

    private static UsbDevice device(int index) {
        return Simulation.get().getUsbDevices().get(index);
    }

    public static int deviceCount(int unused) {
        return Simulation.get().getUsbDevices().size();
    }

    public static int vendorId(int index) {
        return device(index).getVendorId();
    }

    public static int productId(int index) {
        return device(index).getProductId();
    }

    public static int iface(int index) {
        return device(index).getInterface();
    }

    public static boolean isHid(int index) {
        return device(index).isHid();
    }

    public static String serial(int index) {
        return device(index).getSerialNumber();
    }

    public static boolean open(int index) {
        return device(index).open();
    }

    public static void close(int index) {
        device(index).close();
    }

    public static int control(int index, int requestType, int request, int value, int windex, byte[] data, int offset, int length) {
        return device(index).control(requestType, request, value, windex, data, offset, length);
    }

    public static int readInterrupt(int index, byte[] data, int offset, int length, long timeout) {
        return device(index).readInterrupt(data, offset, length, timeout);
    }

    public static int writeInterrupt(int index, byte[] data, int offset, int length, long timeout) {
        return device(index).writeInterrupt(data, offset, length);
    }
}
