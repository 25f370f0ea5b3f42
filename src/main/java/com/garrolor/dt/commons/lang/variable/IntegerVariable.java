package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

/**
 * Variable based on an Integer object
 *
 */
public class IntegerVariable extends DefaultComparableVariable<Integer, ComparableMetaData<Integer>> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new IntegerVariable
     *
     * @param value the value to assign to the variable (may be null)
     * @param metaData the meta data to assign to the variable (must not be null)
     * @throws InvalidValueException Will be thrown when the given value is not valid for the given metaData.
     * @throws IllegalArgumentException Will be thrown if one of the input parameters is null or if the type of the metaData and the value are not the same types!
     */
    public IntegerVariable(Integer value, ComparableMetaData<Integer> metaData) throws InvalidValueException, IllegalArgumentException {
        // Both checks happen in the superclass constructor: the value against metaData and the
        // null checks listed above.
        super(value, metaData);
    }

    /**
     * Creates a new IntegerVariable
     *
     * This is a short cut for {@link #IntegerVariable(Integer, ComparableMetaData)} with a newly instantiated {@link IntegerMetaData}
     */
    public IntegerVariable(Integer value, PropertyAccess propertyAccess, String identifier) throws InvalidValueException, IllegalArgumentException {
        // Every call builds its own IntegerMetaData from only the property access and identifier,
        // so variables made this way never share metadata.
        this(value, new IntegerMetaData(propertyAccess, identifier));
    }

    /**
     * Used only by serialization. It bypasses validation, so normal code should use the public
     * constructors.
     */
    @Deprecated
    protected IntegerVariable() {
        // default constructor for serialization
    }

}
