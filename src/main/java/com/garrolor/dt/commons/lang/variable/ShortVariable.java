package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * Variable based on a Short object
 *
 */
public class ShortVariable extends DefaultComparableVariable<Short, ComparableMetaData<Short>> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ShortVariable
     *
     * @param value the value to assign to the variable (may be null)
     * @param metaData the meta data to assign to the variable (must not be null)
     * @throws InvalidValueException Will be thrown when the given value is not valid for the given metaData.
     * @throws IllegalArgumentException Will be thrown if one of the input parameters is null or if the type of the metaData and the value are not the same types!
     */
    public ShortVariable(Short value, ComparableMetaData<Short> metaData) throws InvalidValueException, IllegalArgumentException {
        // Both checks happen in the superclass constructor: the value against metaData and the
        // null checks listed above.
        super(value, metaData);
    }

    /**
     * Creates a new ShortVariable
     *
     * This is a short cut for {@link #ShortVariable(Short, ComparableMetaData)} with a newly instantiated {@link ShortMetaData}
     */
    public ShortVariable(Short value, PropertyAccess propertyAccess, String identifier) throws InvalidValueException, IllegalArgumentException {
        // Every call builds its own ShortMetaData with no unit, default or range, so variables
        // made this way never share metadata.
        this(value, new ShortMetaData(propertyAccess, identifier));
    }

    /**
     * Used only by serialization. It bypasses validation, so normal code should use the public
     * constructors.
     */
    @Deprecated
    protected ShortVariable() {
        // default constructor for serialization
    }

}
