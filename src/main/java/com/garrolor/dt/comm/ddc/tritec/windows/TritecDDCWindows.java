/*
 * Drives a DDC channel on Windows through a native library loaded when the class initializes.
 * doOpen turns the setting's display number into a handle and probes it with a zero-length read,
 * closing it again if that read fails. Each read and write builds one byte buffer: the 8-byte
 * control block from a cached TCNTL, then the command address and, for writes, the payload. That
 * buffer goes to a native call together with the handle. The native methods are static
 * synchronized, so calls from all instances take turns on the class lock.
 */
package com.garrolor.dt.comm.ddc.tritec.windows;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.Collections;

public class TritecDDCWindows extends AbstractDDC {

    static {
        JNILoader.tryLoadLibrary(TritecDDCWindows.class);
        // Assertions run only with -ea; off Windows a missing library passes this check.
        assert (!OSType.detect().isWindows() || isNativeLibraryLoaded()) : "Expected library for "
                + TritecDDCWindows.class + " could not be loaded";
    }

    /**
     *
     * @param display
     * @return a single setting for the display, or none if the native library is missing
     */
    public static final Collection<? extends TritecDDCWindowsSetting> getAvailableSettings(final DisplayNumber display) {
        // Without the loaded library the result is an empty list rather than an error.
        if (isNativeLibraryLoaded()) {
            return Collections.singleton(new TritecDDCWindowsSetting(display));
        }
        return Collections.emptyList();
    }

    private static boolean isNativeLibraryLoaded() {
        return JNILoader.isLibraryLoaded(TritecDDCWindows.class);
    }

    /**
     * Created on the first call to getTCNTL, then reused and updated by every read and write of
     * this instance.
     */
    private TCNTL tcntl;

    /**
     *
     * @param ddcSettingWindows
     */
    public TritecDDCWindows(final TritecDDCWindowsSetting ddcSettingWindows) {
        super(ddcSettingWindows);
        assert isNativeLibraryLoaded() : "the native library for " + getClass() + "was not loaded.";
    }


    private synchronized static native void jniClose(int handle) throws ResourceException;

    private synchronized static native int jniOpen(int display) throws ResourceException;

    private synchronized static native void jniRead(int handle, int bAddr,
                                                    byte[] pbRead, byte[] bRead) throws ResourceException;

    private synchronized static native void jniWrite(int handle, byte[] pbData) throws ResourceException;

    @Override
    protected final void ddcRead(final byte pmAddr, final byte pbAddr, final byte[] pbRead,
               final int pnRead) throws ResourceException
    {
        // The byte delay is always 0 on this path.
        TCNTL tcntl = getTCNTL(pmAddr, 0);
        // Nine bytes in total; for pmAddr 0x30, bytes 2 and 3 hold 0x30 and 0xFF from TCNTL's
        // little-endian encoding, and byte 8 holds pbAddr.
        final byte[] bAddr = new byte[tcntl.getByteSize() + 1];


        // first the control block, then the command address
        System.arraycopy(tcntl.getAsByteArray(), 0, bAddr, 0, tcntl.getByteSize());
        bAddr[tcntl.getByteSize()] = pbAddr;

        Verify.notNull("this.getDDCSetting()", getDDCSetting());
        Verify.notNull("data", pbRead);
        Verify.notNull("commData", bAddr);

        final byte[] buffer = new byte[pnRead];
        // The addresses travel inside bAddr, not in the fixed 0 argument; pbRead must hold at
        // least pnRead bytes or the copy below throws.
        jniRead(getHandle(), 0, bAddr, buffer);
        System.arraycopy(buffer, 0, pbRead, 0, pnRead);
    }

    @Override
    protected void ddcciRead(byte pmAddr, byte pbAddr, byte[] pbWrite, byte[] pbRead, int pnRead)
    		throws ResourceException {
    	// pbWrite is not used; this is a plain ddcRead.
    	ddcRead(pmAddr, pbAddr, pbRead, pnRead);
    }

    @Override
    protected final void ddcWrite(final byte pmAddr, final byte pbAddr, final byte[] pbWrite)
            throws ResourceException
    {
        TCNTL tcntl = getTCNTL(pmAddr, 0);
        // With a 12-byte payload the buffer is 8 + 1 + 12 = 21 bytes; pbWrite must not be null
        // because its length sizes the buffer.
        final byte[] commData = new byte[tcntl.getByteSize() + 1
                                         + pbWrite.length];
        int idx = 0;
        // first the control block
        System.arraycopy(tcntl.getAsByteArray(), 0, commData, idx, tcntl.getByteSize());
        idx += tcntl.getByteSize();

        // then the commandAddress
        commData[idx] = pbAddr;
        idx++;

        // then the data byte stream
        System.arraycopy(pbWrite, 0, commData, idx, pbWrite.length);

        Verify.notNull("commData", commData);

        jniWrite(getHandle(), commData);
    }

    @Override
    protected final void doClose() throws ResourceException {
        jniClose(getHandle());
        // The handle is set to -1 only after jniClose returns; if jniClose throws, the old handle
        // stays set.
        setHandle(-1);
    }

    @Override
    protected final void doOpen() throws ResourceException {
        assert (getDDCSetting() instanceof DDCSettingWindows);
        Verify.notNull("((DDCSettingWindows) this.getDDCSetting()).getDisplayNumber().getValue())",
             ((DDCSettingWindows) getDDCSetting()).getDisplayNumber().getValue());

        // The handle is stored before the probe read because ddcRead takes it from getHandle().
        setHandle(jniOpen(((DDCSettingWindows) getDDCSetting())
                .getDisplayNumber().getValue()));

        try {
            // This reads zero bytes at 0xa0 with command address 0. On ResourceException the
            // handle is closed before the exception leaves doOpen.
            ddcRead((byte)0xa0, (byte) 0x00, new byte[0], 0);
        } catch (final ResourceException e) {
            // close if any exception occurred here
            doClose();
            throw e;
        }
    }



    /**
     * Returns the same TCNTL every time, writing the byte delay and slave address only when they
     * differ from the cached values.
     */
    private TCNTL getTCNTL(final byte pmAddr, final int byteDelay) {
       if (tcntl == null) {
           tcntl = new TCNTL(pmAddr, byteDelay);
       }
       if (tcntl.getByteDelay() != byteDelay) {
           tcntl.setByteDelay(byteDelay);
       }
       if (tcntl.getSlaveAddress() != pmAddr) {
           tcntl.setSlaveAddress(pmAddr);
       }
       return tcntl;
    }


}
