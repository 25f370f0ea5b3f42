/*
 * Simulates a USB HID monitor whose registers are feature reports: each register added in the
 * constructor gets report ID equal to its position plus one, and the report descriptor lists the
 * registers in that same order. A feature read copies a register's stored bytes in after the
 * report ID byte. A write replaces those bytes. Writing the backlight register sets the panel's
 * backlight, capping the value at 255 and scaling it to 0..1. Writing the start-measure register
 * fills the measured-value register with the panel's X, Y and Z as text.
 */
package com.garrolor.stubs.monitor;

import com.garrolor.stubs.device.HidDescriptorBuilder;
import com.garrolor.stubs.device.UsbDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for a KNA (Nanao G5) monitor on USB: a HID device whose feature reports are its
 * registers, each found by usage page and usage in the report descriptor and stored as plain
 * bytes (numbers little endian). Its backlight register drives the {@link SimulatedPanel}, and its integrated
 * front sensor measures that panel when a colour measurement is started.
 */
public class KnaUsbMonitor extends UsbDevice {

    private static final int MONITOR_USAGE_PAGE = 0x80;

    private static final class Register {
        final int page;
        final int usage;
        final int size;
        final long max;
        byte[] value;

        Register(int page, int usage, int size, long max, byte[] value) {
            this.page = page;
            this.usage = usage;
            this.size = size;
            this.max = max;
            this.value = Arrays.copyOf(value, size);
        }
    }

    private final List<Register> registers = new ArrayList<>();

    private final SimulatedPanel panel = new SimulatedPanel();

    private final String serialNumber;

    private final Register backlight;

    private final Register startMeasure;

    private final Register measuredValue;

    /**
     * @param serialNumber eight digits
     * @param type the model name
     */
    public KnaUsbMonitor(String serialNumber, String type) {
        this.serialNumber = serialNumber;
        final String serialAndType = String.format("%-8s%s", serialNumber, type);
        add(0xff00, 0x35, 32, 255, serialAndType.getBytes(StandardCharsets.US_ASCII));
        add(0xff00, 0x37, 4, 0x7fffffffL, number(1234, 4));
        add(0xff00, 0x15, 1, 255, number(1, 1));
        add(0xff00, 0x4b, 1, 1, number(0, 1));
        add(0xff00, 0xc4, 2, 0xffff, number(0, 2));
        add(0xff00, 0xd2, 8, 255, "1.00".getBytes(StandardCharsets.US_ASCII));
        add(0xff01, 0xdb, 2, 0xffff, number(1, 2));
        add(0xff01, 0xdc, 16, 255, "G5".getBytes(StandardCharsets.US_ASCII));
        add(0xff01, 0x9b, 8, 255, "G1000001".getBytes(StandardCharsets.US_ASCII));
        add(0xff01, 0x0a, 1, 1, number(0, 1));
        backlight = add(0x82, 0x10, 2, 255, number(192, 2));
        startMeasure = add(0xff10, 0x65, 4, 255, new byte[4]);
        measuredValue = add(0xff10, 0x66, 38, 255, new byte[38]);
        add(0xff10, 0x63, 4, 255, new byte[4]);
        // sensor unit ready (bit 2) with an external sensor (bit 8) and a BioMetal sensor (bit 10)
        add(0xff10, 0xf0, 2, 0xffff, number(0x0504, 2));
        panel.setBacklight(192 / 255.0);
    }

    private Register add(int page, int usage, int size, long max, byte[] value) {
        final Register register = new Register(page, usage, size, max, value);
        registers.add(register);
        return register;
    }

    private static byte[] number(long value, int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public SimulatedPanel panel() {
        return panel;
    }

    @Override
    public int getVendorId() {
        return 0x056d;
    }

    @Override
    public int getProductId() {
        return 0x4002;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    protected byte[] getReportDescriptor() {
        final HidDescriptorBuilder builder = new HidDescriptorBuilder().usagePage(MONITOR_USAGE_PAGE).usage(0x01)
                .applicationCollection();
        for (int i = 0; i < registers.size(); i++) {
            final Register register = registers.get(i);
            builder.usagePage(register.page).reportId(i + 1).usage(register.usage).logical(0, register.max)
                    .bytes(register.size).feature();
        }
        return builder.endCollection().build();
    }

    private Register byReportId(int reportId) {
        return reportId >= 1 && reportId <= registers.size() ? registers.get(reportId - 1) : null;
    }

    @Override
    protected synchronized boolean getFeatureReport(int reportId, byte[] data) {
        final Register register = byReportId(reportId);
        if (register == null) {
            return false;
        }
        System.arraycopy(register.value, 0, data, 1, Math.min(register.size, data.length - 1));
        return true;
    }

    @Override
    protected synchronized boolean setFeatureReport(int reportId, byte[] data) {
        final Register register = byReportId(reportId);
        if (register == null) {
            return false;
        }
        register.value = Arrays.copyOfRange(data, 1, 1 + register.size);
        if (register == backlight) {
            panel.setBacklight(Math.min(255, (register.value[0] & 0xff) | ((register.value[1] & 0xff) << 8)) / 255.0);
        } else if (register == startMeasure) {
            measure();
        }
        return true;
    }

    /**
     * The integrated front sensor: X, Y and Z as text at bytes 2, 14 and 26.
     */
    private void measure() {
        final double[] xyz = panel.measureXYZ();
        final byte[] value = new byte[measuredValue.size];
        for (int i = 0; i < 3; i++) {
            final byte[] text = String.format(Locale.ROOT, "%11.4f", xyz[i]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, value, 2 + 12 * i, Math.min(11, text.length));
        }
        measuredValue.value = value;
    }
}
