package com.garrolor.stubs.bridge;

import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.device.UsbDevice;

import java.util.List;

/**
 * Entry points for the USB stand-in (stubs/native/UsbPortPeerLibusb.x86_64.c): the simulated
 * USB devices, numbered in the order of {@link Simulation#getUsbDevices()}. A number that no
 * longer has a device behaves like an unplugged device.
 */
public final class UsbBridge {

    private UsbBridge() {
    }

    private static UsbDevice device(int index) {
        final List<UsbDevice> devices = Simulation.get().getUsbDevices();
        return index >= 0 && index < devices.size() ? devices.get(index) : null;
    }

    public static int deviceCount(int unused) {
        return Simulation.get().getUsbDevices().size();
    }

    public static int vendorId(int index) {
        final UsbDevice device = device(index);
        return device == null ? 0 : device.getVendorId();
    }

    public static int productId(int index) {
        final UsbDevice device = device(index);
        return device == null ? 0 : device.getProductId();
    }

    public static int iface(int index) {
        final UsbDevice device = device(index);
        return device == null ? 0 : device.getInterface();
    }

    public static boolean isHid(int index) {
        final UsbDevice device = device(index);
        return device != null && device.isHid();
    }

    public static String serial(int index) {
        final UsbDevice device = device(index);
        return device == null ? null : device.getSerialNumber();
    }

    public static boolean open(int index) {
        final UsbDevice device = device(index);
        return device != null && device.open();
    }

    public static void close(int index) {
        final UsbDevice device = device(index);
        if (device != null) {
            device.close();
        }
    }

    public static int control(int index, int requestType, int request, int value, int windex, byte[] data, int offset, int length) {
        final UsbDevice device = device(index);
        return device == null ? -1 : device.control(requestType, request, value, windex, data, offset, length);
    }

    public static int readInterrupt(int index, byte[] data, int offset, int length, long timeout) {
        final UsbDevice device = device(index);
        return device == null ? -1 : device.readInterrupt(data, offset, length, timeout);
    }

    public static int writeInterrupt(int index, byte[] data, int offset, int length, long timeout) {
        final UsbDevice device = device(index);
        // The timeout is ignored, unlike a libusb interrupt transfer, which can fail when its
        // timeout runs out. The data goes straight to the simulated device.
        return device == null ? -1 : device.writeInterrupt(data, offset, length);
    }
}
