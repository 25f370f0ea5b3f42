/*
 * Holds the settings of one DDC/CI register and fetches two of them from the monitor on demand. A
 * null maximum is read through the protocol's readMaximumValue and decoded little-endian. Null
 * capability properties are read through readCapabilityProperties, using the VCP code and the read
 * timeout. Each fetched value is stored in its field, so later calls return it without another
 * device access. The other getters return the constructor values unchanged.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

/**
 * This implementation of the {@link NumberRegisterProperties} interface for DDC/CI registers allows
 * lazy reading of the maximum value and of the capability properties from the register.
 */
public class DdcciRegisterProperties extends AbstractProperties<AbstractDdcciProtocol> implements NumberRegisterProperties<AbstractDdcciProtocol> {
    
    private final boolean readable;
    private final boolean writeable;
    
    private final int vcpCode;
    private final int size;
    /**
     * Null until known, and then filled in by the first getMaxValue call.
     */
    private Long maxValue;
    private Long minValue;
    /**
     * Null when built with the shorter constructor, in which case the first isAvailable call reads
     * it.
     */
    private CapabilityProperties capabilityProperties;
    
    public DdcciRegisterProperties(AbstractDdcciProtocol protocol, int vcpCode, Long maxValue, Long minValue, int size, 
            boolean cacheable, boolean readable, boolean writeable) {
        super(protocol, cacheable, 800L, null, 0, null);
        this.vcpCode = vcpCode;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.size = size;
        this.readable = readable;
        this.writeable = writeable;
    }
    
    public DdcciRegisterProperties(AbstractDdcciProtocol commProtocol, 
            int vcpCode, Long maxValue, Long minValue, int size, 
            boolean cacheable, boolean readable, boolean writeable,
            CapabilityProperties capabilityProperties) {
        super(commProtocol, cacheable, 800L, null, 0, null);
        this.vcpCode = vcpCode;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.size = size;
        this.readable = readable;
        this.writeable = writeable;
        this.capabilityProperties = capabilityProperties;
    }
    
    @Override
    public Long getMaxValue() throws ResourceException {
        if (maxValue == null) {
            // A ResourceException from this read leaves maxValue null, so the next call tries the
            // read again.
            byte[] byteArray = getCommProtocol().readMaximumValue(this, null);
            maxValue = Converter.fromByteArray(byteArray, isBigEndian());
        }
        return maxValue;
    }
    
    @Override
    public Long getMinValue() throws ResourceException {
        return minValue;
    }
    
    @Override
    public boolean isBigEndian() {
        // Makes getMaxValue decode the bytes of the maximum value in little-endian order.
        return false;
    }

    @Override
    public int getRegisterNumber() throws ResourceException {
        return vcpCode;
    }

    @Override
    public int getSize() throws ResourceException {
        return size;
    }

    @Override
    public boolean isAvailable() throws ResourceException {
        // The first call may access the device to load the capability properties.
        return getCapabilityProperties().isAvailable();
    }

    @Override
    public boolean isReadable() throws ResourceException {
        return readable;
    }

    @Override
    public boolean isWriteable() throws ResourceException {
        return writeable;
    }
    
    private final CapabilityProperties getCapabilityProperties() throws ResourceException {
        if (capabilityProperties == null) {
            // The VCP code doubles as the register number for the capability lookup.
            capabilityProperties = getCommProtocol().readCapabilityProperties(getRegisterNumber(), getReadTimeout());
        }
        return capabilityProperties;
    }
    
}
