/*
 * Describes one Cobalt parameter register whose limits and access rights are fetched from the
 * device on first use. A getter that finds its cached field null calls initValues. initValues
 * reads the parameter descriptor over ParameterProtocol and an access byte over
 * UserOperationProtocol, then fills all four cached fields at once. A supplied writeable reader
 * overrides the cached writeable flag and is consulted on every call.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CobaltParameterRegisterProperties extends AbstractRegisterProperties<ParameterProtocol>
        implements NumberRegisterProperties<ParameterProtocol> {

    private final UserOperationProtocol userOperationProtocol;
    private Boolean writeable;
    private Boolean readable;
    private Long minValue;
    private Long maxValue;
    private final Reader<Boolean, Void> writeableReader;

    public CobaltParameterRegisterProperties(int registerNumber, ParameterProtocol commProtocol,
            UserOperationProtocol userOperationProtocol,
            Reader<Boolean, Void> writeableReader) {
        super(registerNumber, commProtocol, false);
        this.writeableReader = writeableReader;
        this.userOperationProtocol = userOperationProtocol;
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        if (maxValue == null) {
            initValues();
        }
        return maxValue;
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        if (minValue == null) {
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
        if (!isReadable() && !isWriteable()) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isBigEndian() {
        return true;
    }

    @Override
    public final boolean isReadable() throws ResourceException {
        if (readable == null) {
            initValues();
        }
        return readable;
    }

    @Override
    public final boolean isWriteable() throws ResourceException {
        if (writeableReader != null) {
            try {
                return writeableReader.read(null);
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        }
        if (writeable == null) {
            initValues();
        }
        return writeable;
    }

    private void initValues() throws ResourceException {
        ByteBuffer descriptor = ByteBuffer.wrap(
                getCommProtocol().read(getRegisterNumber(), ParameterProtocol.ParameterCommand.DESCRIPTOR));
        // The descriptor is decoded little-endian even though isBigEndian reports true for this
        // register.
        descriptor.order(ByteOrder.LITTLE_ENDIAN);

        // In the access byte, bit 0x02 means writeable and bit 0x01 readable, so 0x03 gives both
        // and 0x02 gives a write-only register.
        byte rwData = userOperationProtocol.read(21, getRegisterNumber(), 1)[0];

        try {
            // The limits are signed 16-bit values at byte offsets 6 and 8, widened to long, so
            // bytes FF FF yield -1. A descriptor shorter than 10 bytes ends up as a
            // ResourceException.
            minValue = (long) descriptor.getShort(6);
            maxValue = (long) descriptor.getShort(8);

            writeable = (rwData & 0x02) != 0x00;
            readable = (rwData & 0x01) != 0x00;
        } catch (IndexOutOfBoundsException e) {
            throw new ResourceException(e);
        }
    }

}
