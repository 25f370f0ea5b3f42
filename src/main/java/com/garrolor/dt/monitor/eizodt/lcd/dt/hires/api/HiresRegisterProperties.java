/*
 * Supplies the limits, size, byte order and write permission of one HiRes register, reading from
 * the device whatever it does not already know. Min, max, size and the writable flag start as null
 * unless the package-private constructor presets them. The first getter that finds its field null
 * calls initializeRegisterParameters, which fills all four fields from one 10-byte reply, so later
 * getters do not query the device again. Whether that reply comes through readCommand or readBlock
 * depends on whether a read-parameters command was built at construction.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This value object provides the properties for EIZO HiRes devices.
 */
public class HiresRegisterProperties extends AbstractRegisterProperties<EizoDtHiResProtocol> //
        implements NumberRegisterProperties<EizoDtHiResProtocol> {

    /**
     * Bit 0x20 of the flags byte marks a register as read-only.
     */
    private static final byte READ_ONLY_FLAG = 32;
    private static final byte READ_REGISTER_PARAMS = 44;

    private Integer maxValue;
    private Integer minValue;
    private Integer size;
    private Boolean writeable;

    /**
     * This is null only when the object is built through the HiresLCD constructor. In that case
     * readRegisterParameters builds its own command on each call.
     */
    private final byte[] readParametersCommand;
    private final boolean bigEndian;

    public HiresRegisterProperties(final int registerNumber, final HiresLCD monitor, final boolean cacheable) {
        super(registerNumber, monitor.getCommProtocol(EizoDtHiResProtocol.class), cacheable);
        this.bigEndian = false; // hires is always little endian
        this.readParametersCommand = null;
    }

    public HiresRegisterProperties(final int registerNumber, final EizoDtHiResProtocol protocol,
            final boolean cacheable) {
        super(registerNumber, protocol, cacheable);
        this.bigEndian = false; // hires is always little endian
        // Only the low 8 bits of the register number fit in the command byte, so register 300, for
        // example, would be sent as 44.
        this.readParametersCommand = new byte[] { READ_REGISTER_PARAMS, (byte) registerNumber, 10 };

    }

    /**
     * Presets all four lazy fields, so none of the getters will contact the device.
     */
    HiresRegisterProperties(final int registerNumber, final HiresLCD monitor, final boolean cacheable,
            final int minValue, final int maxValue, final int size, final boolean writable) {
        this(registerNumber, monitor, cacheable);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.size = size;
        this.writeable = writable;
    }

    public HiresRegisterProperties(final int registerNumber, final EizoDtHiResProtocol protocol,
            final boolean cacheable, final Integer readTimeout, final Integer writeTimeout,
            final byte[] readParametersCommand, final ByteOrder byteOrder) {

        super(registerNumber, protocol, cacheable, 800L, readTimeout, 0, writeTimeout);
        // The byte order of the register value follows the argument. Null and LITTLE_ENDIAN both
        // give little endian.
        this.bigEndian = ByteOrder.BIG_ENDIAN.equals(byteOrder);
        // The command is cloned, so later changes to the caller's array do not alter it.
        this.readParametersCommand = readParametersCommand.clone();
    }

    public HiresRegisterProperties(final int registerNumber, final EizoDtHiResProtocol protocol,
            final boolean cacheable, final Integer readTimeout, final Integer writeTimeout, final ByteOrder byteOrder) {

        this(registerNumber, protocol, cacheable, readTimeout, writeTimeout, new byte[] { READ_REGISTER_PARAMS,
                (byte) registerNumber, 10 }, byteOrder);
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        if (maxValue == null) {
            initializeRegisterParameters();
        }
        return maxValue.longValue();
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        if (minValue == null) {
            initializeRegisterParameters();
        }
        return minValue.longValue();
    }

    @Override
    public final int getSize() throws ResourceException {
        if (size == null) {
            initializeRegisterParameters();
        }
        return size;
    }

    @Override
    public final boolean isAvailable() throws ResourceException {
        // getSize may query the device. A size of 0, or a negative size from a byte above 127,
        // reports the register as unavailable.
        if (getSize() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isBigEndian() {
        return bigEndian;
    }

    @Override
    public final boolean isReadable() {
        return true;
    }

    @Override
    public final boolean isWriteable() throws ResourceException {
        if (writeable == null) {
            initializeRegisterParameters();
        }
        return writeable;
    }

    /**
     * Reads minimum, maximum, size and write flag of the register from the device.
     */
    protected final void initializeRegisterParameters() throws ResourceException {
        // The reply is laid out as bytes 0 to 3 for min, 4 to 7 for max, byte 8 for size and byte
        // 9 for flags. That is 10 bytes in total, matching the 10 requested.
        final ByteBuffer bb = ByteBuffer.wrap(readRegisterParameters());
        bb.order(ByteOrder.BIG_ENDIAN); // these parameters are always big endian
        minValue = bb.getInt();
        maxValue = bb.getInt();
        // get returns a signed byte, so any size above 127 comes out negative.
        size = (int) bb.get();
        final byte flags = bb.get();
        // A flags byte of 0x20 or 0x21 means read-only, while 0x00 means writable.
        writeable = (flags & READ_ONLY_FLAG) == 0;
    }

    private byte[] readRegisterParameters() throws ResourceException {
        if (readParametersCommand != null) {
            // The reply is expected to be 10 bytes long, and the read timeout from the base
            // properties applies.
            return getCommProtocol().readCommand(readParametersCommand, (byte) 10, getReadTimeout());
        }

        final byte[] readRegisterParamsCommand = new byte[] { READ_REGISTER_PARAMS, (byte) getRegisterNumber(),
                10 };
        // This path serves the HiresLCD constructors: the command is rebuilt on every call and the
        // reply is read as a 10-byte block.
        return getCommProtocol().readBlock(readRegisterParamsCommand, 10, false);
    }
}
