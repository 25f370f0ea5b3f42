package com.garrolor.dt.commons.lang.variable;

/**
 * Indicates that a value is not a valid value for a given variable/metadata.
 */
public class InvalidValueException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Object invalidValue;

    private final MetaData<?> metaData;

    /**
     * Creates a new InvalidValueException
     *
     * @param message the message which should state, why the Value is invalid
     * @param invalidValue the actual value which was not accepted by the metaData
     * @param metaData the metadata which was violated by the invalidValue
     */
    public InvalidValueException(String message, Object invalidValue, MetaData<?> metaData) {
        // Unchecked, so callers need not catch it, even though several signatures declare it.
        super(message);
        this.invalidValue = invalidValue;
        this.metaData = metaData;
    }

    /**
     * Returns the reference given at construction. Neither field is null-checked, so either may be
     * null.
     */
    public final Object getInvalidValue() {
        return invalidValue;
    }

    public final MetaData<?> getMetaData() {
        return metaData;
    }

}
