package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

/**
 * This is the main reference for any state information. A Variable is a high level reference for any state information in a functional sense of view.
 *
 * <p/>Generally, every variable is relying on its {@link MetaData} to provide all necessary information to the underlying levels.
 *
 */
public interface Variable<TYPE extends Serializable, METADATA extends MetaData<TYPE>> extends Serializable {

    /**
     * Returns the MetaData description of this variable. MetaData objects are relevant to give meaning to the object, like range, unit, etc.
     */
    public METADATA getMetaData();

    /**
     * Returns the current value of this variable instance.
     *
     * @return the current value of this variable.
     */
    public TYPE getValue();

    /**
     * Tries to set the value for this variable.
     *
     * @throws InvalidValueException if the value did not pass all validations defined by the current {@link MetaData} object
     * @throws IllegalAccessException if no change is allowed at this time
     */
    void setValue(TYPE newValue) throws InvalidValueException, IllegalAccessException;

}
