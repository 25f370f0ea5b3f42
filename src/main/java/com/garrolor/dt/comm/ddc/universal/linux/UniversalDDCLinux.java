package com.garrolor.dt.comm.ddc.universal.linux;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSettingLinux;
import com.garrolor.dt.comm.ddc.api.LinuxDDCDeviceNameHelper;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DDC access through the native library on Linux, with one handle per opened physical port id.
 */
public class UniversalDDCLinux extends AbstractDDC {

    /**
     * {@link I2cBus} backed by a Linux DDC device.
     */
    public static final class LinuxI2cBus implements I2cBus {

        /**
         * Each bus owns its own DDC instance, built from the device path.
         */
        private final UniversalDDCLinux ddc;

        /**
         * @param devPath
         *    the device path of the I2C bus
         */
        public LinuxI2cBus(final String devPath) {
            ddc = new UniversalDDCLinux(new UniversalDDCLinuxSetting(devPath));
        }



        @Override
        public String getPortId() {
            return ddc.getPortName();
        }

        @Override
        public void writeRead(final int address, final byte[] rdBuffer, final int rdLen,
                              final byte[] wrBuffer, final int offset, final int len)
                              throws IOException {
            // A write buffer is required because its first byte is the read or write command.
            if (wrBuffer == null || wrBuffer.length == 0) {
                throw new IOException("No write buffer defined!");
            }
            // Opens lazily on first use and leaves the handle open afterwards.
            if (!ddc.isOpen()) {
                ddc.open(null);
            }
            final byte dev = (byte) address;
            // Arrays.copyOfRange pads with zeros when offset + len runs past the end of wrBuffer.
            final byte[] toWrite = Arrays.copyOfRange(wrBuffer, offset, offset + len);

            // A read accepts exactly one written byte, used as the read command, and waits 0 ms.
            if (rdBuffer != null) {
                if (toWrite.length > 1) {
                    throw new IOException("Trying to read with more than one byte to write is not supported!");
                }
                jniRead(ddc.getHandle(), dev, rdBuffer, toWrite[0], 0);
            } else {
                // first byte is the command, the rest is the payload
                final byte[] commAddr = new byte[toWrite.length - 1];
                // For example, bytes {0x51, 0x82, 0x01} send command 0x51 with payload {0x82,
                // 0x01}; a single byte gives an empty payload.
                if (toWrite.length > 1) {
                    System.arraycopy(toWrite, 1, commAddr, 0, commAddr.length);
                }
                final byte commData = toWrite[0];
                jniWrite(ddc.getHandle(), dev, commAddr, commData);
            }

        }





        @Override
        public void write(final int address, final byte[]... fragments) throws IOException {
            // Always throws; this bus supports only writeRead.
            throw new IOException("Not supported!");

        }

    }


    static {
        // A missing library does not fail class loading; the assertion fires only on Linux with
        // assertions enabled.
        JNILoader.tryLoadLibrary(UniversalDDCLinux.class);
        assert (!OSType.detect().isLinux() || isNativeLibraryLoaded())
            : "Expected library for " + UniversalDDCLinux.class + " could not be loaded";
    }

    /**
     *
     * @param ddcSettingLinux
     */
    public UniversalDDCLinux(final DDCSettingLinux ddcSettingLinux) {
        super(ddcSettingLinux);
        assert isNativeLibraryLoaded() : "the native library for " + getClass() + "was not loaded.";
    }

    private static boolean isNativeLibraryLoaded() {
        return JNILoader.isLibraryLoaded(UniversalDDCLinux.class);
    }

    /**
     *
     * @return a setting for each detected DDC port, or none if the native library is missing.
     */
    public static final List<UniversalDDCLinuxSetting> getAvailableSettings() {
        // Returns one setting per detected port name, or an empty list when the library is absent.
        if (isNativeLibraryLoaded()) {
            final List<UniversalDDCLinuxSetting> resultList = new ArrayList<UniversalDDCLinuxSetting>();
            for (final String name : LinuxDDCDeviceNameHelper.detectAvailableDDCPortNames()) {
                resultList.add(new UniversalDDCLinuxSetting(name));
            }
            return resultList;
        }
        return Collections.emptyList();

    }

    /**
     * @param handle
     *            Handle of Device.
     * @throws ResourceException
     *             on failure
     */
    private synchronized static native void jniClose(int handle) throws ResourceException;

    /**
     * @param phyPortId
     *            the physical port id.
     * @return opened handle
     * @throws ResourceException
     *             on failure
     */
    private synchronized static native int jniOpen(String phyPortId) throws ResourceException;

    /**
     * @param handle
     *   device handle to read from
     * @param busAddr
     *   the I2C Bus device address to read from
     * @param readbuffer
     *  the buffer to fill with read data.
     * @param readCmd
     *   the i2c Bus register command to read from
     * @param waitMsec
     *   the number of milliseconds to wait for a reply.
     * @throws ResourceException
     *   on failure.
     */
    private synchronized static native void jniRead(int handle, byte busAddr,
                                             byte[] readbuffer, byte readCmd, int waitMsec) throws ResourceException;

    /**
     * @param handle
     *            device handle to write to
     * @param busAddr
     *            the I2C Bus device address to write to
     * @param writeData
     *            the payload to write
     * @param writeCommand
     *            to write
     * @throws ResourceException
     *             on failure.
     */
    private synchronized static native void jniWrite(int handle, byte busAddr, byte[] writeData, byte writeCommand)
            throws ResourceException;

    @Override
    protected final void ddcRead(final byte busAddr, final byte readCommand,
                           final byte[] data, final int count) throws ResourceException {

        Verify.notNull("universalDDCLinux.getDDCSetting()", this.getDDCSetting());

        final byte[] buffer = new byte[count];
        // waitMsec is 0 here.
        jniRead(this.getHandle(), busAddr, buffer, readCommand, 0);
        System.arraycopy(buffer, 0, data, 0, count);
    }

    @Override
    protected void ddcciRead(byte pmAddr, byte pbAddr, byte[] pbWrite,
    		byte[] pbRead, int pnRead) throws ResourceException {
    	ddcWrite(pmAddr, pbAddr, pbWrite);
    	// The pause cannot be interrupted. The byte sum wraps, so write address 0x6E reads from
    	// 0x6F and 0xFF would read from 0x00.
    	ThreadHelper.uninterruptableSleep(50);
    	// the reply is read from the read address, one above the write address
    	ddcRead((byte) (pmAddr + 1), (byte) 0, pbRead, pnRead);
    }

    @Override
    protected final void ddcWrite(final byte busAddr,
                                  final byte commandAddr, final byte[] data)
            throws ResourceException {
        Verify.notNull("data", data);

        // The native call takes the payload before the command, the reverse of this method's
        // parameter order.
        jniWrite(this.getHandle(), busAddr, data, commandAddr);
    }

    @Override
    protected final void doClose() throws ResourceException {
        jniClose(getHandle());
        // -1 marks the instance as having no open handle.
        setHandle(-1);
    }

    @Override
    protected final void doOpen() throws ResourceException {
        // The cast holds because the constructor accepts only a DDCSettingLinux.
        Verify.notNull("((DDCSettingLinux) this.getDDCSetting()).getPhysicalPortId())",
                ((DDCSettingLinux) this.getDDCSetting()).getPhysicalPortId());

        // Unlike the Tritec driver, no probe read follows a successful open.
        setHandle(jniOpen(((DDCSettingLinux) this.getDDCSetting())
                .getPhysicalPortId()));
    }
}
