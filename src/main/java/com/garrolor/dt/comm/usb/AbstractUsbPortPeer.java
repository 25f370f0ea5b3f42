/*
 * Base for platform USB peers that own a native object address, created lazily by jniCreate and
 * freed by destroy. createPeer picks the libusb implementation on Linux and macOS and the Windows
 * implementation on Windows. The read and write methods loop over subclass packet primitives until
 * all bytes are moved or a deadline passes. Enumeration builds a temporary peer with a null
 * setting, lets the subclass fill a set of settings, then destroys the peer.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.AbstractResource;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.HashSet;

public abstract class AbstractUsbPortPeer extends AbstractResource<UsbPortPeer, UsbPortPeerSetting> implements UsbPortPeer {

    public enum HidReportType {
        FEATURE(0x03),
        INPUT(0x01),
        OUTPUT(0x02);

        private final int type;

        private HidReportType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static Collection<UsbPortPeerSetting> enumerateUsbDevices() throws ResourceException {

        Collection<UsbPortPeerSetting> settings = new HashSet<UsbPortPeerSetting>();
        // The peer has a null setting and exists only to run doEnumerate.
        AbstractUsbPortPeer peer = (AbstractUsbPortPeer)createPeer(null);

        try {
            peer.doEnumerate(settings);
        }
        catch (ResourceException exception) {
            // Enumeration errors are logged, and whatever settings were gathered, possibly none,
            // are returned.
            LogHelper.error(AbstractUsbPortPeer.class, exception, "error communication with operating system failed.");
        }
        finally {
            // Runs even after an error, so the native object is always freed.
            peer.destroy();
        }

        return settings;
    }

    @Override
    public void cancelIo() throws ResourceException {
    }

    @Override
    public void clear() {
    }

    public final void destroy() {
        // Zero means no native object exists. Resetting the address to zero makes a repeated
        // destroy do nothing.
        if (this.peerAddress != 0) {
            try {
                // A device that is still open is logged and closed first. A close error is logged
                // and does not stop jniDestroy.
                if (this.jniIsOpen(this.peerAddress)) {
                    LogHelper.error(this, "Usb should be closed");
                    jniClose(this.peerAddress);
                }
            }
            catch (ResourceException exception) {
                LogHelper.error(this, "Usb close error");
            }

            jniDestroy(this.peerAddress);
            this.peerAddress = 0;
        }
    }

    // retry mechanism
    @Override
    public final void finishReadAsync(byte[] data, long timeout) throws ResourceException {
        Verify.notNull("data", data);
        int offset = 0;
        // The deadline is fixed once, and each packet read gets only the time remaining.
        long endTime = System.currentTimeMillis() + timeout;
		// The body runs at least once, so a zero timeout still tries one packet before the timeout
		// exception.
		do {
			int count = this.readAsyncPacket(data, offset, data.length
					- offset, endTime - System.currentTimeMillis());
			// A negative count means no data yet, so the loop waits 10 ms and retries. For
			// example, a 64-byte buffer filled by reads of 40 and then 24 returns after the second
			// read.
			if (count < 0) {
				ThreadHelper.uninterruptableSleep(10);
			}
			else {
				offset += count;
				if (offset == data.length) {
					return;
				}
			}
		} while (System.currentTimeMillis() < endTime);
        throw new ResourceException(String.format("readAsync timeout - numberOfBytesRead: %d", offset));
    }

    @Override
    public abstract int getCapsUsagePage() throws ResourceException;

    @Override
    public abstract void getFeatureReport(byte reportId, byte[] data, int offset, int length) throws ResourceException;

    @Override
    public abstract int getFeatureReportByteLength() throws ResourceException;

    @Override
    public abstract int getInputReportByteLength() throws ResourceException;

    @Override
    public abstract int getOutputReportByteLength() throws ResourceException;

    @Override
    public abstract int getProductId() throws ResourceException;

    @Override
    public abstract String getSerialNumber() throws ResourceException;

    @Override
    public abstract int getVendorId() throws ResourceException;

    @Override
    public void onLease() {
    }

    @Override
    public void onRelease() {
    }

    // retry mechanism
    @Override
    public final int writeAsync(byte[] data, int offset, int length, long timeout) throws ResourceException {
        Verify.notNull("data", data);
        Verify.greater("getOutputReportByteLength", this.getOutputReportByteLength(), "length", length, VerifierException.class);
        long endTime = System.currentTimeMillis() + timeout;
        // The padding fills the rest of the report. For example, a 65-byte report with length 20
        // gives padding 44, so 20 + 44 + 1 = 65. The first attempt gets the full timeout, not the
        // remaining time.
        int written = this.startWriteAsync(data, offset, length, getOutputReportByteLength() - length - 1, timeout);
        
        do {
            if (written == length) {
                return written;
            }
            // Retries the packet until it reports the full length or the deadline passes. The
            // timeout message reports data.length, not length.
            written = writeAsyncPacket(length);
        } while (System.currentTimeMillis() < endTime);
        
        throw new ResourceException(String.format("Timeout %d ms: %d Bytes of %d Bytes written", timeout, written, data.length));
    }

    @Override
    protected final void doClose() throws ResourceException {
        // getPeerAddress creates the native object if none exists yet. Closing a device that is
        // not open is only logged.
        if (this.jniIsOpen(this.getPeerAddress()))
            jniClose(this.getPeerAddress());
        else
            LogHelper.error(this, "Usb should be open");
    }

    protected abstract void doEnumerate(Collection<UsbPortPeerSetting> settings) throws ResourceException;

    @Override
    protected final void finalize() throws Throwable {
        // Frees the native object if destroy was never called explicitly.
        this.destroy();

        super.finalize();
    }

    protected static UsbPortPeer createPeer(UsbPortPeerSetting resourceSetting) {
        OSType osType = OSType.detect();
        switch (osType) {
            case LINUX:
            case MACOSX:
                return new UsbPortPeerLibusb(resourceSetting);
            case WINDOWS:
                return new UsbPortPeerWindows(resourceSetting);
            default:
                // Any other operating system is rejected with UnsupportedOSTypeException.
                throw new UnsupportedOSTypeException(osType);
        }
    }

    protected final long getPeerAddress() throws ResourceException {

        if (this.peerAddress == 0) {
            // Created on first use. Every jni call made through this getter therefore works on one
            // native object until destroy resets the address.
            this.peerAddress = this.jniCreate();
        }

        return this.peerAddress;
    }

    protected abstract void jniClose(long peerAddress) throws ResourceException;

    protected abstract long jniCreate() throws ResourceException;

    protected abstract void jniDestroy(long peerAddress);

    protected abstract boolean jniIsOpen(long peerAddress) throws ResourceException;

    protected AbstractUsbPortPeer(UsbPortPeerSetting resourceSetting) {
        super(resourceSetting);
    }

    protected abstract int readAsyncPacket(byte[] data, int offset, int length, long timeout) throws ResourceException;

    protected abstract int startWriteAsync(byte[] data, int offset, int length, int padding, long timeout) throws ResourceException;

    protected abstract int writeAsyncPacket(int length) throws ResourceException;

    private long peerAddress;
}
