package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * MetaData for long values.
 */
public class LongMetaData extends AbstractComparableMetaData<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new LongMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public LongMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
        // All optional settings are passed as null, leaving the defaults to the superclass.
        this(propertyAccess, identifier, null, null, null, null);
    }

    /**
     * Creates a new LongMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public LongMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, Long defaultValue)
            throws IllegalArgumentException {
        this(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, null, null);
    }

    /**
     * Creates a new LongMetaData with the given properties. Only the {@link PropertyAccess} and identifier may not be null!
     */
    public LongMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, Long defaultValue,
            Long minValue, Long maxValue) throws IllegalArgumentException {
        super(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, minValue, maxValue);
    }

    @Deprecated
    protected LongMetaData() {
        // default constructor for serialization
    }

    /**
     * Null input yields null rather than an exception. Whether null is acceptable is decided by
     * validation against isNullAllowed.
     */
    @Override
    public final Long fromString(String valueAsString) throws ConversionException {
        if (valueAsString == null) {
            return null; 
        }
            
    	try {
            // Long.decode accepts an optional sign, decimal, hex with "0x", "0X" or "#", and octal
            // with a leading zero. For example, "0x10" gives 16 and "010" gives 8.
            return Long.decode(valueAsString);
        }
        catch (NumberFormatException e) {
            // Surrounding whitespace, empty text and values outside the long range end here,
            // wrapped with the rejected text and this metadata.
            throw new ConversionException(valueAsString, this, e);
        }
    }

}
