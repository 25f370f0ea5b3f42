package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidationEvent;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Implementation of a register.<br>
 * To simplify the reading and writing this implementation has antipodal methods that enables to add more functionality easily:
 * <ul>
 * <li>{@link #read()} --> {@link #read(int, ProgressListener...)}
 * <li>{@link #write(Object)} --> {@link #write(Object, ProgressListener...)}
 * </ul>
 * Both methods are overloading each other to enable one of them to add new functionality by just implementing the appropriate abstract method.
 *
 * @param  <T> register data type.
 *
 * @see    Register
 * @see    #read()
 * @see    #read(int, ProgressListener...)
 * @see    #write(Object)
 * @see    #write(Object, ProgressListener...)
 */
public abstract class AbstractRegister<T>
    implements Register<T>
{

    /**
     * The registerIdent.
     */
    private RegisterIdent registerIdent;

    /**
     * Holds the argument stringConverterClass from {@link #AbstractRegister(Class, RegisterIdent)}.
     * Will be used for creating the appropriate {@link StringConverter} instance by value.
     *
     * @see #createRegisterValue(Object)
     */
    private final Class<? extends StringConverter<T>> stringConverterClass;

    /**
     * Constructor.
     *
     * @param   stringConverterClass  <i>Must not be <code>null</code></i><br>
     *                                Class to be used for converting the RegisterValue for many purpose (for example in the CTCs).<br>
     *                                By creating the appropriate {@link StringConverter} class by {@linkplain #createRegisterValue(Object)}.
     */
    protected AbstractRegister(final Class<? extends StringConverter<T>> stringConverterClass)
    {

        // This constructor leaves registerIdent null until setRegisterIdent is called. toString
        // dereferences it, and createRegisterValue copies it into every RegisterValue.
        super();
        this.stringConverterClass = stringConverterClass;
    }

    /**
     * Constructor for enums.
     *
     * @param   stringConverterClass  <i>Must not be <code>null</code></i><br>
     *                                Class to be used for converting the RegisterValue for many purpose (for example in the CTCs).<br>
     *                                By creating the appropriate {@link StringConverter} class by {@linkplain #createRegisterValue(Object)}.
     * @param   registerIdent         <i>Must not be <code>null</code></i><br>
     *                                Ident of the appropriate register.
     */
    protected AbstractRegister(final Class<? extends StringConverter<T>> stringConverterClass, final RegisterIdent registerIdent)
    {

        super();
        // Both arguments are checked before any field is assigned.
        Verify.notNull("stringConverterClass", stringConverterClass);
        Verify.notNull("registerIdent", registerIdent);
        this.stringConverterClass = stringConverterClass;
        this.registerIdent = registerIdent;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#getRegisterIdent()
     */
    public final RegisterIdent getRegisterIdent()
    {

        return this.registerIdent;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#getRegisterValue()
     */
    public final RegisterValue<T> getRegisterValue()
        throws ResourceException
    {

        return this.createRegisterValue(this.getValue());
    }

    /**
     * Get the stringConverterClass.
     *
     * @return  Returns the stringConverterClass.
     */
    public final Class<? extends StringConverter<T>> getStringConverterClass()
    {

        return this.stringConverterClass;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#getValue()
     */
    public T getValue()
        throws ResourceException
    {

        return this.read();
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.commons.validation.ValidCallback#onValidate(com.garrolor.dt.commons.validation.ValidationEvent)
     */
    public final void onValidate(final ValidationEvent<T> validationEvent)
    {

        // Log error
        LogHelper.error(this, "Register " + this.getRegisterIdent() + "has been made valid: " + validationEvent.getMessage());
        // Assert false
        assert (false) : "Register value wasn't valid, see LogFile for more information";
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#readRegisterValue(int)
     */
    public final RegisterValue<T> readRegisterValue(final int readWriteRetryCount)
        throws ResourceException
    {

        final T value;
        final RegisterValue<T> registerValue;
        // The value read with the given retry count is wrapped together with this register's
        // ident, number and converter class.
        value = this.read(readWriteRetryCount);
        registerValue = this.createRegisterValue(value);
        return registerValue;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#readRegisterValue()
     */
    public final RegisterValue<T> readRegisterValue()
        throws ResourceException
    {

        final T value;
        final RegisterValue<T> registerValue;
        value = this.read();
        registerValue = this.createRegisterValue(value);
        return registerValue;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#setRegisterValue(com.garrolor.dt.commons.monitor.RegisterValue)
     */
    public final void setRegisterValue(final RegisterValue<T> registerValue)
        throws VerifierException, ResourceException
    {

        // The ident check runs first, so a value from another register never reaches setValue.
        this.verifyRegisterValueIsFromThisRegister(registerValue);
        this.setValue(registerValue.getValue());
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#setValue(java.lang.Object)
     */
    public void setValue(final T registerValue)
        throws VerifierException, ResourceException
    {

        this.write(registerValue);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {

        try
        {
            // getNumber can throw ResourceException. On failure the number is shown as -1, e.g.
            // "<name>[-1]", so toString itself never throws ResourceException.
            return String.format("%s[%s]", this.registerIdent.name(), this.getNumber());
        } // try
        catch (final ResourceException e)
        {
            LogHelper.error(this, "registerNumber could not be read");
            return String.format("%s[%s]", this.registerIdent.name(), Integer.valueOf(-1));
        } // catch
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#validateRegisterValue(java.lang.Object)
     */
    public final T validateRegisterValue(final T registerValue)
        throws VerifierException, ResourceException
    {

        return this.doValidateRegisterValue(registerValue);
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.Register#writeRegisterValue(com.garrolor.dt.commons.monitor.RegisterValue)
     */
    public final void writeRegisterValue(final RegisterValue<T> registerValue)
        throws VerifierException, ResourceException, IllegalArgumentException
    {

        // The ident check runs before any write, so a value belonging to another register is
        // rejected without touching the device.
        this.verifyRegisterValueIsFromThisRegister(registerValue);
        this.write(registerValue.getValue());
    }

    /**
     * Create the RegisterValue from the appropriate value.
     *
     * @param   registerValue  (Representative) value of the RegisterValue to create.
     *
     * @return  Created RegisterValue.
     *
     * @throws  ResourceException  in case of errors.
     */
    protected final RegisterValue<T> createRegisterValue(final T registerValue)
        throws ResourceException
    {

        final RegisterValue<T> convertedRegisterValue;
        // The register number is widened to long. The ident stored is whatever getRegisterIdent
        // returns at this moment, possibly null.
        convertedRegisterValue = new RegisterValue<T>(this.getRegisterIdent(), this.getNumber().longValue(), registerValue, this.getStringConverterClass());
        return convertedRegisterValue;
    }

    /**
     * Verifies that the registerValue is a valid value for a get/monitorManager.readRegisterValue register.
     *
     * @param   registerValue  Registervalue to validate.
     *
     * @return  The registerValue.
     *
     * @throws  VerifierException  in case of a invalid registerValue.
     */
    protected abstract T doValidateRegisterValue(final T registerValue)
        throws ResourceException;

    /**
     * Setter for registerIdent, we only use it for automatic comparing in the markerTree.<br>
     *
     * @param   ident  The registerIdent to set.
     */
    protected final void setRegisterIdent(final RegisterIdent ident)
    {

        // registerIdent is not final, so this can replace the ident after construction. That
        // changes which RegisterValues are accepted by verifyRegisterValueIsFromThisRegister.
        this.registerIdent = ident;
    }

    /**
     * Verifies if the registerValue is not null, and if the register of the registerValue is equal to this register. <br>
     * If the registerValue is not from this register or null an exception will be thrown.
     *
     * @param  registerValue Registervalue to validate.
     */
    protected final void verifyRegisterValueIsFromThisRegister(final RegisterValue<T> registerValue)
    {

        Verify.notNull("registerValue", registerValue);
        // A RegisterValue without an ident is accepted by every register; only a non-null ident
        // that differs from this one is rejected.
        if ((registerValue.getRegisterIdent() != null) && !registerValue.getRegisterIdent().equals(this.getRegisterIdent()))
        {
            throw new VerifierException("RegisterValue " + registerValue + " is not from this register (=" + this.getRegisterIdent() + ")");
        } // if
    }
}
