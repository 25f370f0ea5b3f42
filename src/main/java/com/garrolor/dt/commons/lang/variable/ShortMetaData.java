package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * MetaData for short values.
 */
public class ShortMetaData extends AbstractComparableMetaData<Short> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ShortMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public ShortMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
        // All optional settings are passed as null, leaving the defaults to the superclass.
        this(propertyAccess, identifier, null, null, null, null);
    }

    /**
     * Creates a new ShortMetaData with the given properties. {@link PropertyAccess} and identifier may not be null.
     */
    public ShortMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, Short defaultValue)
            throws IllegalArgumentException {
        this(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, null, null);
    }

    /**
     * Creates a new ShortMetaData with the given properties. Only the {@link PropertyAccess} and identifier may not be null!
     */
    public ShortMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed, Boolean writeable, Short defaultValue,
            Short minValue, Short maxValue) throws IllegalArgumentException {
        super(propertyAccess, identifier, unit, nullAllowed, writeable, defaultValue, minValue, maxValue);
    }

    @Deprecated
    protected ShortMetaData() {
        // default constructor for serialization
    }

    @Override
    public final Short fromString(String stringRepresentation) throws ConversionException {
        // Null input yields null rather than an exception. Whether null is acceptable is decided
        // by validation against isNullAllowed.
        if (stringRepresentation == null) {
            return null; 
        }

    	try {
            // Short.decode accepts the same prefixes as Long.decode but only -32768 to 32767. For
            // example, "0x7FFF" gives 32767, while "40000" fails.
            return Short.decode(stringRepresentation);
        }
        catch (NumberFormatException e) {
            // Out-of-range values, whitespace and empty text end here, wrapped with the rejected
            // text and this metadata.
            throw new ConversionException(stringRepresentation, this, e);
        }
    }

}
