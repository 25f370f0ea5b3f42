/*
 * Represents a device register that holds a Long value. It converts the value to and from bytes
 * using the size and byte order from its properties, and checks values against a range. That range
 * is the properties' minimum and maximum, each shifted by an integer offset fixed at construction,
 * so getMinValue and getMaxValue return the shifted bounds.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

/**
 * Default implementation of a number register.
 *
 * @param <PROPERTIES> The concrete type of the register properties.
 */
public class ParameterNumberRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>>
        extends AbstractDefaultRegister<Long, PROPERTIES> implements NumberRegister {

    /**
     * Shift added to both range bounds; it stays 0 when the two-argument constructor is used.
     */
    private int offset;

    /**
     * Initializes a new instance of this class with all properties of this register.
     *
     * @param registerProperties
     *            The register properties of this register. Maybe <code>null</code>.
     * @param registerIdent
     *            Identifier of this register. Maybe <code>null</code>.
     */
    public ParameterNumberRegister(PROPERTIES registerProperties, RegisterIdent registerIdent) {
        super(registerProperties, LongStringConverter.class, registerIdent);
    }

    public ParameterNumberRegister(PROPERTIES registerProperties, RegisterIdent registerIdent, Integer offset) {
        this(registerProperties, registerIdent);
        this.offset = offset;
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        // Example: a properties range of 0 to 100 with an offset of -50 gives -50 to 50 here.
        return getRegisterProperties().getMaxValue() + getOffset();
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        return getRegisterProperties().getMinValue() + getOffset();
    }

    public final int getOffset() {
        return offset;
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(Long registerValue) throws ResourceException {
        // Encodes into getSize() bytes in the byte order reported by the properties.
        return Converter.toByteArray(registerValue, getSize(), getRegisterProperties().isBigEndian());
    }

    @Override
    protected final Long doValidateRegisterValue(Long registerValue) throws ResourceException {
        // The range check uses the shifted bounds from getMinValue and getMaxValue, so the offset
        // changes which values are accepted.
        return ValidMaker.validateRange(registerValue, getMinValue(), getMaxValue(), this);
    }

    @Override
    protected final Long registerValueFromByteArray(byte[] byteArray) throws NullPointerException,
            IllegalArgumentException {
        // Decodes with the same byte-order flag as the encoding step, so encoding and decoding
        // stay symmetric.
        return Converter.fromByteArray(byteArray, getRegisterProperties().isBigEndian());
    }
}
