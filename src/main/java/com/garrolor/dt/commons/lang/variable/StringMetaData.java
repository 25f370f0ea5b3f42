package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * MetaData for string values.
 */
public class StringMetaData extends AbstractComparableMetaData<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new StringMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public StringMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
        // All optional settings are passed as null, leaving the defaults to the superclass.
        this(propertyAccess, identifier, null, null, null, null);
    }

    /**
     * Creates a new StringMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public StringMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, String defaultValue)
            throws IllegalArgumentException {
        this(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, null, null);
    }

    /**
     * Creates a new StringMetaData with the given properties. Only the {@link PropertyAccess} and identifier may not be null!
     */
    public StringMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, String defaultValue,
            String minValue, String maxValue) throws IllegalArgumentException {
        // Strings get optional min and max bounds like the numeric types; the checks themselves
        // live in the superclass.
        super(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, minValue, maxValue);
    }

    @Deprecated
    protected StringMetaData() {
        // default constructor for serialization
    }

    @Override
    public final String fromString(String stringRepresentation) throws ConversionException {
        // Null input yields null. Any other text, including an empty string, is accepted as it is.
        if (stringRepresentation == null) {
            return null; 
        }

    	try {
        	// For a non-null String, String.valueOf returns that same string, so the value reaches
        	// the caller unchanged.
        	stringRepresentation = String.valueOf(stringRepresentation);
            return stringRepresentation;
        }
        catch (NumberFormatException e) {
            throw new ConversionException(stringRepresentation, this, e);
        }
    }

}
