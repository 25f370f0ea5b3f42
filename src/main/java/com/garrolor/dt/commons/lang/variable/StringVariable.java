package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * Variable based on a String object
 *
 */
public class StringVariable extends DefaultComparableVariable<String, ComparableMetaData<String>> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new StringVariable
     *
     * @param value the value to assign to the variable (may be null)
     * @param metaData the meta data to assign to the variable (must not be null)
     * @throws InvalidValueException Will be thrown when the given value is not valid for the given metaData.
     * @throws IllegalArgumentException Will be thrown if one of the input parameters is null or if the type of the metaData and the value are not the same types!
     */
    public StringVariable(String value, ComparableMetaData<String> metaData) throws InvalidValueException, IllegalArgumentException {
        // Both checks happen in the superclass constructor: the value against metaData and the
        // null checks listed above.
        super(value, metaData);
    }

    /**
     * Creates a new StringVariable
     *
     * This is a short cut for {@link #StringVariable(String, ComparableMetaData)} with a newly instantiated {@link StringMetaData}
     */
    public StringVariable(String value, PropertyAccess propertyAccess, String identifier) throws InvalidValueException, IllegalArgumentException {
        // Every call builds its own StringMetaData with no unit, default or bounds, so variables
        // made this way never share metadata.
        this(value, new StringMetaData(propertyAccess, identifier));
    }

    /**
     * Used only by serialization. It bypasses validation, so normal code should use the public
     * constructors.
     */
    @Deprecated
    protected StringVariable() {
        // default constructor for serialization
    }

}
