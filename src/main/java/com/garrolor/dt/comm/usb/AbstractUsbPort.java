/*
 * A comm over a USB HID device, reached through a UsbPortPeer. The peer is attached while the port
 * is leased from UsbManager by its physical port id and detached on release. During device
 * matching a candidate peer is attached only for the check and cleared in a finally block. Report
 * byte lengths are fetched from the peer on first use and then cached. Writes are split into
 * blocks one byte shorter than the output report, and reads start a full input-report async read
 * that readAsync completes. Subclasses decide which devices qualify and how the port name is read.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;

public abstract class AbstractUsbPort extends AbstractComm implements UsbPortPeerMatcher {

    public AbstractUsbPort(AbstractUsbSetting usbSetting) {
        super(usbSetting);
        // 60 * 1000 = 60000 is passed as the maximum idle time span.
        setMaxIdleTimeSpan(60 * 1000);
    }

    public static Collection<String> findAllSerialNumbers(final CommSetting commSetting) throws ResourceException {
        // Creates a resource from the setting and casts it to a matcher. A setting whose resource
        // is not a UsbPortPeerMatcher causes a ClassCastException.
        return UsbManager.findAllSerialNumbers((UsbPortPeerMatcher)commSetting.createResource());
    }

    @Override
    public final boolean acceptUsbPeer(UsbPortPeer usbPeer) {
        try {
            // The candidate peer is attached only for the check. The finally block sets the peer
            // to null, which also clears any peer attached earlier.
            setPeer(usbPeer);
            return isDesiredDeviceType();
        }
        catch (ResourceException exception) {
            // A failed device-type query is logged and counts as no match.
            LogHelper.error(this, exception.getMessage());
        }
        finally {
            setPeer(null);
        }

        return false;
    }

    @Override
    public final boolean acceptUsbPeerSetting(UsbPortPeerSetting usbPeerSetting) {
        // A device setting matches only if it is the subclass's device type and is also a HID
        // device.
        if (!this.isDesiredDeviceTypeSetting(usbPeerSetting)) return false;
        if (!usbPeerSetting.isHidDevice()) return false;
        return true;
    }

    public final int getFeatureReportByteLength() throws ResourceException {
        // The length is cached after the first successful query and never reset. A
        // ResourceException leaves the cache null, so the next call queries again.
        if (featureReportByteLength == null) {
            featureReportByteLength = getPeer().getFeatureReportByteLength();
        }

        return featureReportByteLength;
    }

    public final int getInputReportByteLength() throws ResourceException {
        if (inputReportByteLength == null) {
            inputReportByteLength = getPeer().getInputReportByteLength();
        }

        return inputReportByteLength;
    }

    public final int getOutputReportByteLength() throws ResourceException {
        if (outputReportByteLength == null) {
            outputReportByteLength = getPeer().getOutputReportByteLength();
        }

        return outputReportByteLength;
    }

    @Override
    public final void onLease() throws ResourceException {
        setPeer(UsbManager.leaseResource(this, this.getCommSetting().getPhysicalPortId()));
    }

    @Override
    public final void onRelease() {
        try {
            UsbManager.releaseResource(this.getPeer());
        }
        finally {
            setPeer(null);
        }
    }

    @Override
    public final String readUsbPeerName(UsbPortPeer usbPeer) {
        try {
            setPeer(usbPeer);
            return readPortName();
        }
        catch (ResourceException exception) {
            // A name that cannot be read is reported as an empty string rather than an exception.
            return "";
        }
        finally {
            setPeer(null);
        }
    }

    @Override
    protected final byte[] doClear() {
        // Nothing is buffered on this side, so clearing always returns an empty array.
        return new byte[0];
    }

    @Override
    protected final void doClose() throws ResourceException {
        UsbPortPeer portPeer = getPeer();
        if (portPeer != null)
        	peer.close();
    }

    protected final void doPrepareReading(int numberOfBytesToRead) throws ResourceException {
        Verify.greater("InputReportByteLength", this.getInputReportByteLength(), "numberOfBytesToRead", numberOfBytesToRead, VerifierException.class);

        try {
            // Always requests a full input report, whatever numberOfBytesToRead is; the caller's
            // count is used only in the verify.
            getPeer().startReadAsync(this.getInputReportByteLength());
        }
        catch (ResourceException eComm) {
            LogHelper.error(this, "%s", eComm.getMessage());

            try {
                // A failure while closing is only logged, so the caller receives the original read
                // error.
                this.close();
            }
            catch (ResourceException eRes) {
                LogHelper.error(this, eRes.getMessage());
            }

            throw eComm;
        }
    }

    protected final byte[] getFeatureReport(byte reportID, int byteSize) throws ResourceException {
        byte[] data = new byte[byteSize];
        getPeer().getFeatureReport(reportID, data, 0, byteSize);

        return data;
    }

    protected final UsbPortPeer getPeer() {
        return peer;
    }

    protected abstract boolean isDesiredDeviceType() throws ResourceException;

    protected abstract boolean isDesiredDeviceTypeSetting(UsbPortPeerSetting usbPeerSetting);

    protected final void readAsync(byte[] data, long timeout) throws ResourceException {
        Verify.greater("InputReportByteLength", this.getInputReportByteLength(), "numberOfBytesToRead", data.length, VerifierException.class);
        getPeer().finishReadAsync(data, timeout);
    }

    protected abstract String readPortName() throws ResourceException;

    protected final void setFeatureReport(byte reportID, int byteSize, byte[] data) throws ResourceException {
        getPeer().setFeatureReport(reportID, data, 0, byteSize);
    }

    protected final int writeAsync(byte[] data, long timeout) throws ResourceException {
        // One byte of each output report is kept out of the payload. For example, a 65-byte report
        // gives 64-byte blocks, so 150 bytes go out as 64, 64 and 22.
        int blockSize = getOutputReportByteLength() - 1;
        Verify.greater("block length", blockSize, "0", 0, VerifierException.class);
        int offset = 0;
        while (offset < data.length)
        {
        	// Advances by the count the peer reports, and the loop ends once offset reaches
        	// data.length; the return value then equals data.length.
        	offset += getPeer().writeAsync(data, offset, Math.min(blockSize, data.length - offset), timeout);
        }
        return offset;
    }

    private Integer featureReportByteLength;
    private Integer inputReportByteLength;
    private Integer outputReportByteLength;
    private UsbPortPeer peer;

    private final void setPeer(UsbPortPeer peer) {
        this.peer = peer;
    }
}
