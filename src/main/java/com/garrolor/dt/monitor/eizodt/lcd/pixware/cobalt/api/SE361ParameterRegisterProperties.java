/*
 * Describes a two-byte big-endian number register whose limits and access rights are read from the
 * display. Nothing is read until one of the getters for minimum, maximum, readable or writeable
 * first needs a value. At that point initValues reads the parameter descriptor through the
 * ParameterProtocol and one permission byte through the UserOperationProtocol. It fills all four
 * caches in that single pass. An optional writeableReader takes over the writeable answer on every
 * call.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds various information needed for parameter registers.
 *
 */
public class SE361ParameterRegisterProperties extends AbstractRegisterProperties<ParameterProtocol> implements
        NumberRegisterProperties<ParameterProtocol> {

    /**
     * Used only by initValues to fetch the permission byte for this register number.
     */
    private final UserOperationProtocol userOperationProtocol;

    /**
     * When non-null, it is asked on every isWriteable call and its answer is never cached, so the
     * permission bit is bypassed.
     */
    private final Reader<Boolean,Void> writeableReader;

    // Cache values

    private Long maxValue;

    /**
     * minValue, maxValue, readable and writeable stay null until initValues runs, and one
     * successful run sets all four.
     */
    private Long minValue;

    private Boolean readable;

    private Boolean writeable;

    /**
     * Creates a new instance.
     *
     * @param registerNumber      the register number to get the properties of
     * @param commProtocol        the communication protocol to use to access the given register
     * @param userOperationProtocol the protocol used to read the access permissions
     * @param writeableReader     optional reader deciding writeability, may be <code>null</code>
     */
    public SE361ParameterRegisterProperties(int registerNumber, ParameterProtocol commProtocol, UserOperationProtocol userOperationProtocol, Reader<Boolean,Void> writeableReader) {
        super(registerNumber, commProtocol, false);
        this.writeableReader = writeableReader;
        this.userOperationProtocol = userOperationProtocol;
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        if (null == maxValue) {
            initValues();
        }
        return maxValue;
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        if (null == minValue) {
            initValues();
        }
        return minValue;
    }

    @Override
    public final int getSize() {
        return 2;
    }

    @Override
    public final boolean isAvailable() throws ResourceException {
        // isReadable runs first and so triggers the device reads; with a writeableReader that
        // answers true, the register counts as available even if neither permission bit is set.
        return isReadable() || isWriteable();
    }

    @Override
    public final boolean isBigEndian() {
        return true;
    }

    @Override
    public final boolean isReadable() throws ResourceException {
        if (null == readable) {
            initValues();
        }
        return readable;
    }

    @Override
    public final boolean isWriteable() throws ResourceException {
        if (null != writeableReader) {
            try {
                // The reader's argument type is Void, so null is the only argument it can be
                // given; an IOException is rethrown as a ResourceException.
                return writeableReader.read(null);
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        }
        if (null == writeable) {
            initValues();
        }
        return writeable;
    }

    private void initValues() throws ResourceException {
        // The descriptor is decoded as little endian even though the register value itself is big
        // endian.
        final ByteBuffer descriptor = ByteBuffer.wrap(getCommProtocol().read(
                getRegisterNumber(),
                ParameterProtocol.ParameterCommand.DESCRIPTOR));

        // Use little endian
        descriptor.order(ByteOrder.LITTLE_ENDIAN);

        // Get permissions
        final byte rwData = this.userOperationProtocol.read(0x15,getRegisterNumber(),1)[0];

        // A descriptor shorter than 10 bytes makes getShort throw, which surfaces as a
        // ResourceException. The values are signed shorts, so bytes 0x10 0x00 at offset 6 give a
        // minimum of 16, and 0xFF 0xFF give -1. Permission byte 0x03 means readable and writeable,
        // and 0x01 means read-only.
        try {
            minValue = Long.valueOf(descriptor.getShort(6));
            maxValue = Long.valueOf(descriptor.getShort(8));
            writeable = Boolean.valueOf((rwData & 0x02) != 0);
            readable = Boolean.valueOf((rwData & 0x01) != 0);
        } catch (IndexOutOfBoundsException e) {
            throw new ResourceException(e);
        }
    }
}
