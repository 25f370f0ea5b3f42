/*
 * Drives USB HID devices through a native libusb binding. doEnumerate stores native device
 * pointers in a static array shared by every instance and creates one UsbPortPeerSetting per
 * entry; that setting's index later selects the same pointer again. doOpen opens only devices
 * whose vendor ID is on the whitelist and, for HID devices, reads and parses the report descriptor
 * once per instance. Report lengths, the usage page and report properties are all derived from
 * that parsed descriptor. Feature reports travel as HID class GetReport/SetReport control
 * transfers, while reads and writes go straight to the native read and write calls.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.comm.usb.hid.HidCollection;
import com.garrolor.dt.comm.usb.hid.HidDescriptor;
import com.garrolor.dt.comm.usb.hid.HidReport;
import com.garrolor.dt.comm.usb.hid.HidReportItem;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * USB HID port category peer for libusb.
 * <p>
 * Requires libusb installed on the computer executing this Java program. How to have libusb
 * installed depends on user's operating system.
 * </p>
 * 
 */
public final class UsbPortPeerLibusb extends AbstractUsbPortPeer {

    /**
     * Request-type field in bits 5-6 of bmRequestType: 2 << 5 = 0x40. The other USB_TYPE_*
     * constants use the same layout (0x00, 0x20, 0x60).
     */
    public final static int USB_TYPE_VENDOR = (0x02 << 5);

    /**
     * Direction bit 7 of bmRequestType, device-to-host. Control transfers that fetch data set it.
     */
    public final static int USB_ENDPOINT_IN = 0x80;

    /**
     * Direction bit 7 cleared, host-to-device. setFeatureReport uses it.
     */
    public final static int USB_ENDPOINT_OUT = 0x00;

    /**
     * Recipient field in bits 0-4 of bmRequestType. It is ORed with a type and a direction to form
     * the full request type.
     */
    public final static int USB_RECIP_DEVICE = 0x00;

    /* bRequest for GetReport request */
    private final static int HID_REPORT_GET = 0x01;

    /* bRequest for SetReport request */
    private final static int HID_REPORT_SET = 0x09;

    private final static int USB_TYPE_STANDARD = (0x00 << 5);

    private final static int USB_TYPE_CLASS = (0x01 << 5);

    private final static int USB_RECIP_INTERFACE = 0x01;

    /**
     * Descriptor type in the high byte of wValue, with descriptor index 0 in the low byte: (0x20 |
     * 0x01) << 8 = 0x2100.
     */
    private final static int USB_DT_HID = (USB_TYPE_CLASS | 0x01) << 8;

    /**
     * (0x20 | 0x02) << 8 = 0x2200. readReportDescriptor uses it to fetch the report descriptor
     * itself.
     */
    private final static int USB_DT_REPORT = (USB_TYPE_CLASS | 0x02) << 8;

    /**
     * Standard GET_DESCRIPTOR bRequest, sent with standard type and interface recipient when
     * reading HID descriptors.
     */
    private final static int USB_REQ_GET_DESCRIPTOR = 0x06;

    private final static int USB_DT_HUB = (USB_TYPE_CLASS | 0x09) << 8;

    private final static int USB_TYPE_RESERVED = (0x03 << 5);

    private final static int USB_RECIP_ENDPOINT = 0x02;

    private final static int USB_DT_PHYSICAL = (USB_TYPE_CLASS | 0x03) << 8;

    private final static int USB_RECIP_OTHER = 0x03;

    /* Report type in the high byte of wValue */
    private final static int HID_REPORT_INPUT = 0x0100;

    private final static int HID_REPORT_OUTPUT = 0x0200;

    /**
     * ORed with the unsigned report ID in the low byte of wValue, so report ID 5 gives 0x0305.
     */
    private final static int HID_REPORT_FEATURE = 0x0300;

    /**
     * Native device pointers from the latest jniEnumerate call, shared by every instance and
     * replaced on each enumeration. A setting's index is a position in this array, so it stays
     * meaningful only until the next enumeration.
     */
    private static long[] deviceList;

    /**
     * Vendor IDs that doOpen accepts. It is filled in the static initializer.
     */
    private static Collection<Integer> vendorWhitelist = new HashSet<Integer>();

    /**
     * Instantiates.
     * 
     * @param resourceSetting
     *            resource setting
     */
    public UsbPortPeerLibusb(UsbPortPeerSetting resourceSetting) {
        super(resourceSetting);
    }

    /**
     * Parsed report descriptor, set at most once, by doOpen, and only when the setting marks the
     * device as HID. Every descriptor-based query reads it through getHidDescriptor.
     */
    private HidDescriptor reportDescriptor;

    @Override
    public int getCapsUsagePage() throws ResourceException {
        HidDescriptor descriptor = getHidDescriptor();
        if (descriptor != null) {
            try {
                //MEMO スマートにしたい
                for (HidCollection collection : descriptor.getTopLevelCollections()) {
                    // Returns the usage page of the first top-level collection. With no
                    // collections the loop falls through to 0.
                    return collection.getUsagePage();
                }
                return 0;
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        } else {
            return 0;
        }
    }

    @Override
    public final void getFeatureReport(byte reportID, byte[] data, int offset, int length) throws ResourceException {
        Verify.notNull("data", data);
        // The requested length is checked against the feature report length, which already
        // includes the one extra byte added by getMaxReportByteLength. The offset plus length must
        // also fit inside data.
        Verify.greater("FeatureReportByteLength", getFeatureReportByteLength(), "length", length,
                VerifierException.class);
        Verify.greaterOrEqual("data.length", data.length, "length", offset + length, VerifierException.class);

        final int fillOffset;
        // Masks the signed byte to 0..255, so (byte) 0x85 becomes 133 instead of -123. A negative
        // value ORed into wValue would overwrite the report-type high byte.
        int reportId = (reportID & 0xff);
        // A nonzero report ID means the device sends the ID as the first byte of the report, so
        // the buffer gets one leading byte that is not copied to the caller.
        if (reportId != 0) {
            fillOffset = 1;
        } else {
            fillOffset = 0;
        }
        byte[] buffer = new byte[length + fillOffset];
        // Class GetReport request to the interface. wValue carries the feature type and report ID,
        // and wIndex carries the interface number.
        jniUsbControlMsg(getPeerAddress(), USB_TYPE_CLASS | USB_RECIP_INTERFACE | USB_ENDPOINT_IN, HID_REPORT_GET,
                HID_REPORT_FEATURE | reportId, getInterface(), buffer, 0, buffer.length);
        // Skips the leading report ID byte when there is one, so the caller receives only report
        // payload.
        System.arraycopy(buffer, fillOffset, data, offset, length);
    }

    @Override
    public int getFeatureReportByteLength() throws ResourceException {
        try {
            // Each of the three length getters differs only in which reports this filter keeps.
            return getMaxReportByteLength(new Filter<HidReport>() {
                @Override
                public boolean accept(HidReport value) {
                    return value.isFeatureReport();
                }
            });
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public int getInputReportByteLength() throws ResourceException {
        try {
            return getMaxReportByteLength(new Filter<HidReport>() {
                @Override
                public boolean accept(HidReport value) {
                    return value.isInputReport();
                }
            });
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public int getOutputReportByteLength() throws ResourceException {
        try {
            return getMaxReportByteLength(new Filter<HidReport>() {
                @Override
                public boolean accept(HidReport value) {
                    return value.isOutputReport();
                }
            });
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public final int getProductId() throws ResourceException {
        // Uses the enumerated device pointer, not the opened handle, so this works before doOpen
        // but needs doEnumerate to have filled deviceList.
        return jniGetProductId(getJniDevicePointer());
    }

    @Override
    public final String getSerialNumber() throws ResourceException {
        // Unlike the vendor and product IDs, the serial number is read through the opened peer, so
        // the device must already be open.
        return jniGetSerialNumber(getPeerAddress());
    }

    @Override
    public final int getVendorId() throws ResourceException {
        return jniGetVendorId(getJniDevicePointer());
    }

    @Override
    public final boolean isHidDevice() throws ResourceException {
        // Once doOpen has parsed a descriptor, the device is known to be HID and the native check
        // is skipped. Otherwise the enumerated device pointer is queried.
        if (reportDescriptor == null) {
            if (!jniIsHidDevice(getJniDevicePointer())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int readAsyncPacket(byte[] data, int offset, int length, long timeout) throws ResourceException {
        return jniRead(getPeerAddress(), data, offset, length, timeout);
    }

    @Override
    public UsbPortPeer.ReportProperties readReportProperties(int uspage, int ususage) throws ResourceException {
        HidDescriptor descriptor = getHidDescriptor();
        try {
            for (HidReportItem item : descriptor.getReportItems(uspage, ususage)) {
                // Only the first matching item is used. The array holds report ID, logical
                // minimum, logical maximum and report size in bytes, in that order.
                return new ReportProperties(true, new long[] { item.getReport().getReportId(),
                        item.getLogicalMinimum(), item.getLogicalMaximum(),
                        this.sizeInBitToBytes(item.getReport().getReportSize()) });
            }
        } catch (IOException e) {
            throw new ResourceException(e);

        }
        // No item matched the usage page and usage, so the properties are marked unavailable with
        // four zero values.
        return new ReportProperties(false, new long[4]);
    }

    @Override
    public void setFeatureReport(byte reportID, byte[] data, int offset, int length) throws ResourceException {
        Verify.notNull("data", data);
        Verify.greater("FeatureReportByteLength", getFeatureReportByteLength(), "length", length,
                VerifierException.class);
        Verify.greaterOrEqual("data.length", data.length, "length", offset + length, VerifierException.class);
        final int fillOffset;
        int reportId = (reportID & 0xff);
        if (reportId != 0) {
            fillOffset = 1;
        } else {
            fillOffset = 0;
        }
        byte[] buffer = new byte[length + fillOffset];
        // For a nonzero ID the report ID is prepended, mirroring getFeatureReport, and the payload
        // follows at index 1.
        if (fillOffset != 0) {
            buffer[0] = reportID;
        }
        System.arraycopy(data, offset, buffer, fillOffset, length);
        jniUsbControlMsg(getPeerAddress(), USB_TYPE_CLASS | USB_RECIP_INTERFACE | USB_ENDPOINT_OUT, HID_REPORT_SET,
                HID_REPORT_FEATURE | reportId, getInterface(), buffer, 0, buffer.length);
    }

    /**
     * No read needs starting, because readAsyncPacket performs the whole read through jniRead with
     * its own timeout.
     */
    @Override
    public void startReadAsync(int numberOfBytes) throws ResourceException {
        //Do nothing.
    }

    @Override
    public int startWriteAsync(byte[] data, int offset, int length, int fill, long timeout) throws ResourceException {
        // jniWrite performs the complete transfer here, which is why writeAsyncPacket only echoes
        // the requested count.
        return this.jniWrite(getPeerAddress(), data, offset, length, fill, timeout);
    }

    public void usbControlMsg(int requestType, int request, int value, byte[] data, int offset, int length)
            throws ResourceException {
        // wIndex is filled with the interface number reported by the native side.
        jniUsbControlMsg(getPeerAddress(), requestType, request, value, this.getInterface(), data, offset, length);
    }

    public void usbControlMsg(int requestType, int request, int value, int index, byte[] data, int offset, int length)
            throws ResourceException {
        // The caller supplies wIndex directly, for requests not aimed at the interface.
        jniUsbControlMsg(getPeerAddress(), requestType, request, value, index, data, offset, length);
    }

    @Override
    protected void doEnumerate(Collection<UsbPortPeerSetting> settings) throws ResourceException {
        // Replaces the shared pointer array for every instance. A null or empty result fails the
        // whole enumeration rather than returning no settings.
        deviceList = jniEnumerate();
        if (deviceList == null || deviceList.length == 0) {
            throw new ResourceException("Couldn't enumrate USB device list.");
        }
        for (int i = 0; i < deviceList.length; i++) {
            long device = deviceList[i];
            // The loop counter becomes the setting's index, which getJniDevicePointer later uses
            // to find this same pointer.
            settings.add(new UsbPortPeerSetting(i, jniGetVendorId(device), jniGetProductId(device), jniIsHidDevice(device)));
        }
    }

    @Override
    protected final native void jniClose(long devicePointer) throws ResourceException;

    @Override
    protected native long jniCreate() throws ResourceException;

    @Override
    protected final native void jniDestroy(long devicePointer);

    protected final native long[] jniEnumerate() throws ResourceException;

    @Override
    protected final native boolean jniIsOpen(long devicePointer) throws ResourceException;

    /**
     * Performs open operation.
     * 
     * @throws ResourceException
     *             in case of open operation failed.
     */
    @Override
    protected final void doOpen() throws ResourceException {
        // The whitelist check comes before any native open, so a device of another vendor is never
        // opened. For example, vendor 0x1234 fails with "Won't open device with vendor ID 0x1234".
        int vendorId = getResourceSetting().getVendorId();
        if (!vendorWhitelist.contains(vendorId)) {
            throw new ResourceException(String.format("Won't open device with vendor ID 0x%04x", vendorId));
        }
        this.jniOpen(getPeerAddress(), getJniDevicePointer());
        // The descriptor is read only after jniOpen, because readReportDescriptor sends control
        // transfers through the opened peer.
        if (reportDescriptor == null && getResourceSetting().isHidDevice()) {
            this.reportDescriptor = new HidDescriptor(readReportDescriptor(getPeerAddress()));
        }
    }

    @Override
    protected final int writeAsyncPacket(int numberOfBytesToWrite) throws ResourceException {
        // The write was already completed by jniWrite in startWriteAsync, so the requested count
        // is reported back unchanged.
        return numberOfBytesToWrite;
    }

    static {
        // Runs after vendorWhitelist's initializer, because static initializers execute in textual
        // order. The native library is loaded here, before any native method can be called.
        vendorWhitelist.add(0x056D);
        vendorWhitelist.add(0x0403);
        vendorWhitelist.add(0x0681);
        JNILoader.loadLibrary(UsbPortPeerLibusb.class);
    }

    private HidDescriptor getHidDescriptor() {
        // Checked only when assertions are enabled. Without them, callers receive null when doOpen
        // did not read a descriptor.
        assert (reportDescriptor != null);
        return reportDescriptor;

    }

    private int getInterface() throws ResourceException {
        // Asks the native side for the interface number of the opened device. That number becomes
        // wIndex for interface-directed control transfers.
        return jniGetInterface(getPeerAddress());
    }

    private long getJniDevicePointer() {
        // Depends on doEnumerate having filled deviceList and on the setting's index coming from
        // that same enumeration.
        return deviceList[getResourceSetting().getIndex()];
    }

    private int getMaxReportByteLength(Filter<HidReport> filter) throws IOException {
        HidDescriptor descriptor = getHidDescriptor();
        int maxSize = 0;
        for (HidReport report : descriptor.getReports()) {
            if (filter.accept(report)) {
                // Keeps the largest matching report size in bits. With no match, maxSize stays 0.
                maxSize = Math.max(maxSize, report.getReportSize());
            }
        }
        // Converts bits to whole bytes and adds one byte. For example, a largest report of 12 bits
        // gives (12 + 7) / 8 + 1 = 3, and no matching report gives 1.
        return sizeInBitToBytes(maxSize) + 1;
    }

    private native int jniGetInterface(long devicePointer);

    private native int jniGetProductId(long devicePointer);

    private native String jniGetSerialNumber(long peerAddress);

    private native int jniGetVendorId(long devicePointer);

    private native boolean jniIsHidDevice(long devicePointer) throws ResourceException;

    /**
     * Open a USB device.
     * 
     * @param peerAddress
     *            the address assigned by JNI.
     * @param protectedDevice
     *            USB device pointer.
     * @throws ResourceException
     * @see ResourceException
     */
    private final native void jniOpen(long peerAddress, long protectedDevice) throws ResourceException;

    private native int jniRead(long peerAddress, byte[] data, int offset, int length, long timeout) throws ResourceException;

    /**
     * Control message transfer.
     * 
     * @param peerAddress
     *            Address of JNI.
     * @param requestType
     *            request type of the transfer setup.
     * @param request
     *            request field of the transfer setup.
     * @param value
     *            value field of the transfer setup.
     * @param index
     *            index field of the transfer setup.
     * @param data
     *            report data.
     * @param offset
     *            offset for data buffer.
     * @param length
     *            length of the data.
     * @throws ResourceException
     *             Thrown, when controller message transfer fails.
     */
    private native void jniUsbControlMsg(long peerAddress, int requestType, int request, int value, int index, byte[] data,
            int offset, int length) throws ResourceException;

    private native int jniWrite(long peerAddress, byte[] data, int offset, int length, int fill, long timeout)
            throws ResourceException;

    private byte[] readReportDescriptor(long peerAddress) throws ResourceException {
        // The HID class descriptor is 9 bytes. Bytes 7 and 8 hold the report descriptor length,
        // little-endian.
        byte[] hidDescriptor = new byte[9];
        jniUsbControlMsg(peerAddress, USB_ENDPOINT_IN | USB_TYPE_STANDARD | USB_RECIP_INTERFACE,
                USB_REQ_GET_DESCRIPTOR, USB_DT_HID, getInterface(), hidDescriptor, 0, hidDescriptor.length);
        // Masking stops sign extension, so bytes 0x34 and 0x01 give (0x01 << 8) | 0x34 = 308.
        int reportDescriptorSize = ((hidDescriptor[8] & 0xff) << 8) | (hidDescriptor[7] & 0xff);
        byte[] reportDescriptor = new byte[reportDescriptorSize];
        // The second request asks for exactly the length announced by the first, and the raw bytes
        // are then parsed by HidDescriptor.
        jniUsbControlMsg(peerAddress, USB_ENDPOINT_IN | USB_TYPE_STANDARD | USB_RECIP_INTERFACE,
                USB_REQ_GET_DESCRIPTOR, USB_DT_REPORT, getInterface(), reportDescriptor, 0, reportDescriptor.length);
        return reportDescriptor;
    }

    private int sizeInBitToBytes(int sizeInBit) {
        // Rounds up to whole bytes: 1 to 8 bits give 1, 9 bits give 2, 0 gives 0.
        return (sizeInBit + 7) / 8;
    }

}
