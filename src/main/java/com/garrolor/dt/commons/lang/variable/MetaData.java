package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

/**
 * Defines the Meta Data for a {@link Variable}. MetaData defines an identifier with which the underlying property access is able to store a corresponding setting.
 *
 * MetaData descriptions are layered, i.e. the {@link Variable} carries the MetaData object, the MetaData then carries the property access and the property access carries the Properties object.
 *
 */
public interface MetaData<TYPE extends Serializable> extends Serializable {

    /**
     * Returns a default value for this description. The default value may be null, so you have to make sure, you handle null correctly!
     */
    public TYPE getDefaultValue();

    /**
     * Returns an identifier which is used to register the value object to the underlying property access.
     */
    public String getIdentifier();

    /**
     * Returns a unit describing the physical type, e.g. "°C" for temperature identifier.
     * @return the unit or null if no unit should be presented.
     */
    public String getUnit();

    /**
     * Determines whether the Variable.value of the described Variable may be null.
     */
    public boolean isNullAllowed();

    /**
     * Indicates whether the value of the corresponding variable may be set/changed.
     * @return true if it is allowed to change the value, else false.
     */
    public boolean isWriteable();

    /**
     * This method provides the ability to convert a string representation, e.g. the readout of a file or a user entry to the corresponding object type.
     *
     * @throws ConversionException Will be thrown whenever the String representation could not be converted to the corresponding object type.
     */
    public TYPE fromString(String stringRepresentation) throws ConversionException;

    /**
     * Helper method to validate a value of the given {@link Variable}. All validations defined by the meta data object will be checked.
     */
    public void validate(TYPE newValue) throws InvalidValueException;

	/**
	 * Set the writable status of the metaData.
	 * @param writeable in general set this flag to write or readonly lock the access to the variable.
	 */
	public void setWriteable(boolean writeable);

}
