package com.garrolor.dt.commons.validation;

/**
 * Provides information about a validated value.
 * @param <T>
 *            The Type of the affected value.
 */
public class ValidationEvent<T> {

    /**
     * Holds the value before and after validation; when an array or string is cut, validated is a
     * new object and previous is the caller's original.
     */
    private final T previous;
    private final T validated;
    private final String message;

    /**
     * Constructor using all variables.
     *
     * @param previous
     * @param validated
     * @param message
     */
    public ValidationEvent(final T previous, final T validated, final String message) {
        super();
        this.previous = previous;
        this.validated = validated;
        this.message = message;
    }


    /**
     * @return the message
     */
    public final String getMessage() {
        return message;
    }



    /**
     * @return the previous
     */
    public final T getPrevious() {
        return previous;
    }



    /**
     * @return the validated
     */
    public final T getValidated() {
        return validated;
    }


}
