/*
 * Drives HID devices through a native Windows binding in which nearly every operation is a native
 * call keyed by the peer address. The native side holds the per-device state, while Java checks
 * arguments and wraps results. Enumeration asks the native side to list devices, then probes
 * indices in turn and records a setting for each permitted one; doOpen later opens by that index.
 * Reads and writes are split into a start call and a finish call: startReadAsync then
 * readAsyncPacket, and startWriteAsync then writeAsyncPacket.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;

/**
 * USB HID port category peer for Windows.
 * 
 */
public class UsbPortPeerWindows extends AbstractUsbPortPeer {

    static {
        // Loads the native library when the class is initialized, before any native method here
        // can run.
        JNILoader.loadLibrary(UsbPortPeerWindows.class);
    }

    /**
     * Instantiates.
     * 
     * @param resourceSetting
     *            resource setting
     */
    public UsbPortPeerWindows(UsbPortPeerSetting resourceSetting) {
        super(resourceSetting);
    }

    @Override
    public final void cancelIo() throws ResourceException {
        // Forwards a cancel request for this peer's transfers to the native side.
        jniCancelIo(getPeerAddress());
    }

    @Override
    public final int getCapsUsagePage() throws ResourceException {
        return jniGetCapsUsagePage(getPeerAddress());
    }

    @Override
    public final void getFeatureReport(byte reportID, byte[] data, int offset, int length) throws ResourceException {
        Verify.notNull("data", data);
        // Length and bounds are checked in Java before the native call. The report ID is passed
        // separately, so data holds only payload.
        Verify.greater("FeatureReportByteLength", getFeatureReportByteLength(), "length", length,
                VerifierException.class);
        Verify.greaterOrEqual("data.length", data.length, "length", offset + length, VerifierException.class);
        jniGetFeatureReport(getPeerAddress(), reportID, data, offset, length);
    }

    @Override
    public final int getFeatureReportByteLength() throws ResourceException {
        // All three report lengths come straight from the native side; this class keeps no
        // descriptor of its own.
        return jniGetFeatureReportByteLength(getPeerAddress());
    }

    @Override
    public final int getInputReportByteLength() throws ResourceException {
        return jniGetInputReportByteLength(getPeerAddress());
    }

    @Override
    public final int getOutputReportByteLength() throws ResourceException {
        return jniGetOutputReportByteLength(getPeerAddress());
    }

    @Override
    public final int getProductId() throws ResourceException {
        return jniGetProductId(getPeerAddress());
    }

    @Override
    public final String getSerialNumber() throws ResourceException {
        return jniGetSerialNumber(getPeerAddress());
    }

    @Override
    public final int getVendorId() throws ResourceException {
        return jniGetVendorId(getPeerAddress());
    }

    @Override
    public final boolean isHidDevice() throws ResourceException {
        // Always true, because every device this class opens is opened as HID by jniOpenHid.
        return true;
    }

    @Override
    public void onLease() {
        //Nothing to do.
    }

    @Override
    public void onRelease() {
        //Nothing to do.
    }

    @Override
    public final ReportProperties readReportProperties(int uspage, int ususage) throws ResourceException {
        // The native call fills this four-element array and returns whether the usage page and
        // usage were found. Java only wraps both into ReportProperties.
        long[] data = new long[4];
        boolean available = jniGetReportInfos(getPeerAddress(), uspage, ususage, data);
        return new ReportProperties(available, data);
    }

    @Override
    public final void setFeatureReport(byte reportID, byte[] data, int offset, int length) throws ResourceException {
        Verify.notNull("data", data);
        Verify.greater("FeatureReportByteLength", getFeatureReportByteLength(), "length", length,
                VerifierException.class);
        Verify.greaterOrEqual("data.length", data.length, "length", offset + length, VerifierException.class);
        // Uses the same checks as getFeatureReport before handing the report ID and payload to the
        // native side.
        jniSetFeatureReport(getPeerAddress(), reportID, data, offset, length);
    }

    @Override
    public final void startReadAsync(int numberOfBytes) throws ResourceException {
        // Starts a native read of the given size. readAsyncPacket collects its result.
        jniStartReadAsync(getPeerAddress(), numberOfBytes);
    }

    @Override
    protected final int readAsyncPacket(byte[] data, int offset, int length, long timeout) throws ResourceException {
        // Completes the read started by startReadAsync, waiting up to timeout, and returns the
        // byte count from the native side.
        int receivedlength = jniFinishReadAsync(getPeerAddress(), data, offset, length, timeout);
        return receivedlength;
    }

    /**
     * Opens the HID device at the index of the resource setting.
     * 
     * @throws ResourceException
     *             in case of open operation failed.
     */
    @Override
    protected final void doOpen() throws ResourceException {
        // Opens by the index recorded during enumeration, so the setting must come from
        // doEnumerate.
        jniOpenHid(getPeerAddress(), getResourceSetting().getIndex());
    }

    @Override
    protected final native void jniClose(long devicePointer) throws ResourceException;

    @Override
    protected final native long jniCreate() throws ResourceException;

    @Override
    protected final native void jniDestroy(long devicePointer);

    protected final native void jniEnumerate() throws ResourceException;

    protected final native int jniIsIndexValid(long peerAddress, int index) throws ResourceException;

    @Override
    protected final native boolean jniIsOpen(long devicePointer) throws ResourceException;

    @Override
    protected final int startWriteAsync(byte[] data, int offset, int length, int fill, long timeout)
            throws ResourceException {
        // Starts the native write. writeAsyncPacket then waits for it to finish.
        return jniStartWriteAsync(getPeerAddress(), data, offset, length, fill, timeout);
    }

    @Override
    protected final int writeAsyncPacket(int numberOfBytesToWrite) throws ResourceException {
        // Completes the write begun in startWriteAsync and returns the count from the native side.
        return jniFinishWriteAsync(getPeerAddress(), numberOfBytesToWrite);
    }

    private native void jniCancelIo(long peerAddress) throws ResourceException;

    private native int jniFinishReadAsync(long peerAddress, byte[] data, int offset, int length, long timeout)
            throws ResourceException;

    private native int jniFinishWriteAsync(long peerAddress, int numberOfBytesToWrite) throws ResourceException;

    private native int jniGetCapsUsagePage(long peerAddress);

    private native void jniGetFeatureReport(long peerAddress, byte reportID, byte[] data, int offset, int length)
            throws ResourceException;

    private native int jniGetFeatureReportByteLength(long peerAddress);

    private native int jniGetInputReportByteLength(long peerAddress);

    private native int jniGetOutputReportByteLength(long peerAddress);

    private native int jniGetProductId(long peerAddress);

    private native boolean jniGetReportInfos(long peerAddress, int uspage, int ususage, long[] data);

    private native String jniGetSerialNumber(long peerAddress);

    private native int jniGetVendorId(long peerAddress);

    private final native void jniOpenHid(long peerAddress, int index) throws ResourceException;

    private native void jniSetFeatureReport(long peerAddress, byte reportID, byte[] data, int offset, int length)
            throws ResourceException;

    private native void jniStartReadAsync(long peerAddress, int numberOfBytes) throws ResourceException;

    private native int jniStartWriteAsync(long peerAddress, byte[] data, int offset, int length, int fill, long timeout)
            throws ResourceException;

    @Override
    protected final void doEnumerate(Collection<UsbPortPeerSetting> settings) throws ResourceException {
        // Refreshes the native device list before indices are probed. Every later call in the loop
        // refers to that list.
        jniEnumerate();
        for (int i = 0;; i++) {
            // The result packs two flags: bit 1 means the index may be used, and bit 0 means more
            // indices follow. For example, 0b11 records the index and continues, 0b01 skips it and
            // continues, and 0b00 stops.
            int isIndexValid = jniIsIndexValid(getPeerAddress(), i);
            final boolean permitted = (isIndexValid & 0b10) != 0;
            if (permitted) {
                // These getters take only the peer address, not i, so they report on entry i only
                // through state the native side keeps after jniIsIndexValid. isHidDevice is always
                // true here.
                boolean isHid = isHidDevice();
                int productId = getProductId();
                int vendorId = getVendorId();
                settings.add(new UsbPortPeerSetting(i, vendorId, productId, isHid));
            }
            // Tested after the permitted check, so a result of 0b10 still records index i before
            // the loop ends.
            final boolean exists = (isIndexValid & 0b01) != 0;
            if (!exists) {
                break;
            }
        }
    }
}
