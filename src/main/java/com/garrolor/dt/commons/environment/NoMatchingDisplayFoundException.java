package com.garrolor.dt.commons.environment;

/**
 * Exception when no matching display for a given display number could be found.
 */
public class NoMatchingDisplayFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public NoMatchingDisplayFoundException() {
        // Unchecked, so the throws clauses on DisplayNumber do not force callers to catch it.
        super();
    }

    /**
     * Constructor.
     * @param errorText error text
     */
    public NoMatchingDisplayFoundException(final String errorText) {
        super(errorText);
    }
}
