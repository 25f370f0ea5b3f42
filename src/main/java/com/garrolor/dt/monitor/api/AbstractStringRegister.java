package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.StringStringConverter;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * RegisterClass for strings, which can be used on the register.
 * The strings have a max size of n characters. See {@link #getSize()}.
 * Before writing, the string is processed by {@link #processStringBeforeWriting(String)}.
 *
 */
public abstract class AbstractStringRegister
    extends AbstractDefaultRegister<String, RegisterProperties<? extends CommProtocol>>
    implements StringRegister
{

    /**
     * Constructor.
     * For creatiung an AbstractStringRegister.
     *
     * @param   registerProperties  The RegisterProperties for the Underlying DdciRegister.
     * @param   registerIdent       The ident for get the RegisterValue.
     */
    public AbstractStringRegister(final RegisterProperties<? extends CommProtocol> registerProperties, final RegisterIdent registerIdent)
    {

        // RegisterValues of string registers are converted with StringStringConverter.
        super(registerProperties, StringStringConverter.class, registerIdent);
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#convertRegisterValueToByteArray(java.lang.Object)
     */
    @Override
    protected final byte[] convertRegisterValueToByteArray(final String registerValue)
        throws VerifierException, ResourceException
    {

        // The processed string is written, not the caller's value. getBytes() uses the platform
        // default charset, so non-ASCII text can give more bytes than characters.
        final String toSet = processStringBeforeWriting(registerValue);
        return toSet.getBytes();
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#doValidateRegisterValue(java.lang.Object)
     */
    @Override
    protected final String doValidateRegisterValue(final String registerValue)
        throws ResourceException
    {

        // The length limit comes from getSize().
        return ValidMaker.validateArrayIsNotToLarge(registerValue, this.getSize(), this);
    }

    /**
     * Processes the string before writing to register.
     *
     * @param  registerValue RegisterValue to use for conversion.
     *
     * @return The converted string.
     *
     * @throws ResourceException in case of errors.
     */
    protected abstract String processStringBeforeWriting(final String registerValue)
        throws ResourceException;

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#registerValueFromByteArray(byte[])
     */
    @Override
    protected final String registerValueFromByteArray(final byte[] byteArray)
    {

        // Decoded with the platform default charset, the same one used when writing.
        final String regVal = new String(byteArray);
        return StringHelper.getValidStringFromStart(regVal);
    }
}
