package com.garrolor.dt.commons.environment;

/**
 * gamma ramp exception
 */
public class GammaRampException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public GammaRampException() {
        // This is a checked exception, so callers of gamma ramp operations must catch or declare
        // it.
        super();
    }

    /**
     * Constructor.
     * @param string error message
     */
    public GammaRampException(final String string) {
        super(string);
    }

    /**
     * Constructor.
     * @param string error message
     * @param cause the cause (A {@code null} value is permitted,
     *            and indicates that the cause is nonexistent or unknown.)
     */
    public GammaRampException(final String string, final Throwable cause) {
        // The cause is kept for the stack trace and may be null.
        super(string, cause);
    }
}
