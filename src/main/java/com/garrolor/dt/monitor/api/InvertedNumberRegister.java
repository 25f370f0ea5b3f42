/*
 * Stores a long register value inverted against the maximum from the register properties, so the
 * device holds max minus the logical value. Range limits come straight from the properties, and
 * reading undoes the same subtraction.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;

/**
 * A generic {@link Register} for inverted integer numbers values (e.g. a negative value for lightness, high value means
 * low lightness).
 * 
 */
public class InvertedNumberRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>> extends
        AbstractDefaultRegister<Long, PROPERTIES> implements NumberRegister {

    /**
     * Constructs a new instance.
     */
    public InvertedNumberRegister(final PROPERTIES registerProperties, final RegisterIdent registerIdent) {
        super(registerProperties, LongStringConverter.class, registerIdent);
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        return getRegisterProperties().getMaxValue();
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        return getRegisterProperties().getMinValue();
    }
    
    @Override
    protected final byte[] convertRegisterValueToByteArray(final Long newRegisterValue) throws ResourceException {
        // Writes max minus the value: with max 100, a logical 30 is sent as 70 in getSize() bytes,
        // using the byte order from the properties.
        return Converter.toByteArray(getMaxValue() - newRegisterValue, getSize(), getRegisterProperties().isBigEndian());
    }

    @Override
    protected final Long doValidateRegisterValue(final Long newRegisterValue) throws ResourceException {
        // Checks the logical value against min and max; for values that pass, the stored number
        // lies between 0 and max minus min.
        return ValidMaker.validateRange(newRegisterValue, getMinValue(), getMaxValue(), this);
    }

    @Override
    protected final Long registerValueFromByteArray(final byte[] newRegisterValue) throws NullPointerException,
            IllegalArgumentException, ResourceException {
        // Reverses the write: a stored 70 with max 100 reads back as 30.
        return getMaxValue() - Converter.fromByteArray(newRegisterValue, getRegisterProperties().isBigEndian());
    }
}
