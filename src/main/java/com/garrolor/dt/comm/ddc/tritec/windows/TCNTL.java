package com.garrolor.dt.comm.ddc.tritec.windows;

/**
 * Control block passed to the native Tritec DDC driver.
 */
public class TCNTL {
    /**
     * monitor number
     */
    private int monitor;

    /**
     * slave address, stored with 0xff in the high byte
     */
    private int slaveAddress;

    /**
     * delay between bytes
     */
    private int byteDelay;

    /**
     * 0 disable serial command interface
     * 1 enable serial command interface
     */
    private int serialMode;

    /**
     * creates a control block with slave address 0 and no byte delay.
     */
    public TCNTL() {
        // Monitor 0, slave address 0 (stored as 0xFF00), no byte delay, serial mode 0.
        this((byte) 0, 0);
    }

    /**
     *
     * @param slaveAddress
     *            the slave address.
     * @param byteDelay
     *            the delay between bytes.
     */
    public TCNTL(final byte slaveAddress, final int byteDelay) {
        this(0, slaveAddress, byteDelay, 0);
    }

    /**
     *
     * @param monitor
     *            the monitor number.
     * @param slaveAddress
     *            the slave address.
     * @param byteDelay
     *            the delay between bytes.
     * @param serialMode
     *            0 disable serial command interface, 1 enable serial command interface
     */
    public TCNTL(final int monitor, final byte slaveAddress, final int byteDelay,
                 final int serialMode) {
        setMonitor(monitor);
        setSlaveAddress(slaveAddress);
        setByteDelay(byteDelay);
        setSerialMode(serialMode);
    }

    /**
     *
     * @return the control block as little endian 16 bit values.
     */
    public final byte[] getAsByteArray() {
        // Each field is cut to 16 bits, low byte first; slave address 0x30 gives bytes 0x30, 0xFF
        // at indices 2 and 3.
        final byte[] bData = new byte[this.getByteSize()];
        bData[0] = ((byte) (this.monitor));
        bData[1] = ((byte) (this.monitor >> 8));
        bData[2] = ((byte) (this.slaveAddress));
        bData[3] = ((byte) (this.slaveAddress >> 8));
        bData[4] = ((byte) (this.byteDelay));
        bData[5] = ((byte) (this.byteDelay >> 8));
        bData[6] = ((byte) (this.serialMode));
        bData[7] = ((byte) (this.serialMode >> 8));
        return bData;
    }

    /**
     * @return the byteDelay
     */
    public final int getByteDelay() {
        return byteDelay;
    }

    /**
     *
     * @return the size of the control block in bytes.
     */
    public final int getByteSize() {
        // Must equal the number of bytes getAsByteArray writes, because callers size their buffers
        // from it.
        return 8; // four 16 bit fields
    }

    /**
     *
     * @return the low byte of the slave address.
     */
    public final byte getSlaveAddress() {
        // The 0xFF high byte is dropped, so the result can be compared directly with a byte
        // address.
        return ((byte) slaveAddress);
    }

    /**
     * @param byteDelay
     *            the byteDelay to set
     */
    public final void setByteDelay(final int byteDelay) {
        this.byteDelay = byteDelay;
    }

    /**
     * @param monitor
     *      the monitor number.
     */
    public final void setMonitor(final int monitor) {
        this.monitor = monitor;
    }

    /**
     * @param serialMode
     *    0 disable serial command interface, 1 enable serial command interface
     */
    public final void setSerialMode(final int serialMode) {
        this.serialMode = serialMode;
    }

    /**
     * @param slaveAddress
     *            the slaveAddress to set
     */
    public final void setSlaveAddress(final byte slaveAddress) {
        // The 0xff mask stops sign extension: byte 0xA0 (-96) is stored as 0xFFA0, not 0xFFFFFFA0.
        this.slaveAddress = 0xff00 | (slaveAddress & 0xff);
    }
}
