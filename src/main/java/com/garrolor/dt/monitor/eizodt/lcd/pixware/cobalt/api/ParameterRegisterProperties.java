package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Properties of a 2-byte, big-endian, always readable parameter whose range comes from the device
 * descriptor.
 */
public class ParameterRegisterProperties extends AbstractRegisterProperties<ParameterProtocol> implements
        NumberRegisterProperties<ParameterProtocol> {

    private Long maxValue;

    /**
     * Added to both limits read from the descriptor.
     */
    private final Long minMaxValueOffset;

    private Long minValue;

    private final boolean writeable;

    /**
     * Initializes a new instance.
     *
     * @param registerNumber
     *            The register number/parameter number this instances belongs to.
     * @param commProtocol
     *            The communication protocol to use when reading or writing the parameters.
     * @param cacheable
     *            <code>true</code> if the register is cacheable, <code>false</code> otherwise.
     * @param writeable
     *            <code>true</code> if the register is writable, <code>false</code> otherwise.
     * @param minMaxValueOffset
     *            Offset added to the minimum and maximum value read from the descriptor.
     */
    public ParameterRegisterProperties(int registerNumber, ParameterProtocol commProtocol, boolean cacheable,
            boolean writeable, int minMaxValueOffset) {
        super(registerNumber, commProtocol, cacheable);
        this.writeable = writeable;
        this.minMaxValueOffset = (long) minMaxValueOffset;
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        // Limits are fetched on first access and then kept. A failed fetch leaves them null, so
        // the next access tries again.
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
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isBigEndian() {
        return true;
    }

    @Override
    public final boolean isReadable() {
        return true;
    }

    @Override
    public final boolean isWriteable() {
        return writeable;
    }

    /**
     * Sets both limits from a single descriptor read. Read failures propagate, and an answer too
     * short for the fields becomes a ResourceException.
     */
    private void initValues() throws ResourceException {
        ByteBuffer descriptor = ByteBuffer.wrap(getCommProtocol().read(getRegisterNumber(),
                ParameterProtocol.ParameterCommand.DESCRIPTOR));
        // The descriptor's min and max fields are little-endian, unlike the big-endian register
        // value.
        descriptor.order(ByteOrder.LITTLE_ENDIAN);
        try {
            // getShort is signed, so bytes 0x9C 0xFF read as -100. With an offset of 10 the
            // minimum becomes -90.
            minValue = descriptor.getShort(ParameterProtocol.ParameterPayload.MIN_POSITION) + minMaxValueOffset;
            maxValue = descriptor.getShort(ParameterProtocol.ParameterPayload.MAX_POSITION) + minMaxValueOffset;
        } catch (IndexOutOfBoundsException e) {
            throw new ResourceException(e);
        }
    }
}
