package com.garrolor.stubs.device;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for a USB HID device: its descriptors, the control requests on endpoint 0 (standard
 * GET_DESCRIPTOR, HID GET_REPORT and SET_REPORT) and its interrupt pipes.
 */
public abstract class UsbDevice {

    private static final int GET_DESCRIPTOR = 0x06;

    private static final int HID_GET_REPORT = 0x01;

    private static final int HID_SET_REPORT = 0x09;

    private final Deque<byte[]> interruptIn = new ArrayDeque<>();

    public abstract int getVendorId();

    public abstract int getProductId();

    public abstract String getSerialNumber();

    /**
     * @return the HID report descriptor
     */
    protected abstract byte[] getReportDescriptor();

    /**
     * Answers GET_REPORT for a feature report.
     *
     * @param reportId the report ID (0 without IDs)
     * @param data report bytes to fill; with a report ID the first byte is that ID
     * @return false to stall the request
     */
    protected abstract boolean getFeatureReport(int reportId, byte[] data);

    /**
     * Takes a SET_REPORT for a feature report.
     *
     * @param reportId the report ID (0 without IDs)
     * @param data report bytes; with a report ID the first byte is that ID
     * @return false to stall the request
     */
    protected abstract boolean setFeatureReport(int reportId, byte[] data);

    /**
     * Takes the data of an interrupt OUT transfer.
     */
    protected void interruptOut(byte[] data) {
    }

    public boolean isHid() {
        return true;
    }

    public int getInterface() {
        return 0;
    }

    public synchronized boolean open() {
        return true;
    }

    public synchronized void close() {
    }

    /**
     * A control transfer on endpoint 0.
     *
     * @return bytes transferred, or -1 for a stall
     */
    public synchronized int control(int requestType, int request, int value, int index, byte[] data, int offset, int length) {
        final boolean in = (requestType & 0x80) != 0;
        final int type = (requestType >> 5) & 0x03;
        // Only the HID (0x21) and report (0x22) descriptor types are answered in this stub. The
        // device, configuration and string descriptors, which a USB device must give on
        // GET_DESCRIPTOR, are stalled here.
        if (type == 0 && request == GET_DESCRIPTOR && in) {
            final byte[] descriptor;
            if (value >> 8 == 0x21) {
                final int size = getReportDescriptor().length;
                descriptor = new byte[] { 9, 0x21, 0x11, 0x01, 0, 1, 0x22, (byte) size, (byte) (size >> 8) };
            } else if (value >> 8 == 0x22) {
                descriptor = getReportDescriptor();
            } else {
                return -1;
            }
            final int count = Math.min(length, descriptor.length);
            System.arraycopy(descriptor, 0, data, offset, count);
            return count;
        }
        // Only feature reports (report type 3 in the high byte of value) are served. GET_REPORT
        // for an input or output report stalls in this stub, whereas the HID specification
        // requires a device to answer GET_REPORT.
        if (type == 1 && (value >> 8) == 0x03) {
            final int reportId = value & 0xff;
            final byte[] report = new byte[length];
            if (request == HID_GET_REPORT && in) {
                if (reportId != 0 && length > 0) {
                    report[0] = (byte) reportId;
                }
                if (!getFeatureReport(reportId, report)) {
                    return -1;
                }
                System.arraycopy(report, 0, data, offset, length);
                return length;
            }
            if (request == HID_SET_REPORT && !in) {
                System.arraycopy(data, offset, report, 0, length);
                return setFeatureReport(reportId, report) ? length : -1;
            }
        }
        return -1;
    }

    /**
     * Queues an input report for the host's next interrupt IN transfer.
     */
    protected synchronized void sendInputReport(byte[] data) {
        interruptIn.add(data.clone());
        notifyAll();
    }

    /**
     * An interrupt IN transfer: the next queued input report, waiting up to timeout ms.
     *
     * @return bytes copied, or -1 if none came
     */
    public synchronized int readInterrupt(byte[] data, int offset, int length, long timeout) {
        final long end = System.currentTimeMillis() + Math.max(0, timeout);
        while (interruptIn.isEmpty()) {
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return -1;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        final byte[] report = interruptIn.poll();
        final int count = Math.min(length, report.length);
        System.arraycopy(report, 0, data, offset, count);
        return count;
    }

    /**
     * An interrupt OUT transfer.
     */
    public synchronized int writeInterrupt(byte[] data, int offset, int length) {
        final byte[] report = new byte[length];
        System.arraycopy(data, offset, report, 0, length);
        interruptOut(report);
        return length;
    }

    /**
     * Drops input reports the host did not fetch.
     */
    protected synchronized void clearInputReports() {
        interruptIn.clear();
    }
}
