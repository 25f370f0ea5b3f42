package com.garrolor.dt.commons.utils;

/**
 * An unchecked exception for the {@link BeanFactory}.
 */
public class BeanFactoryException extends RuntimeException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * A constructor with message and throwable.
     * @param message
     * @param cause
     */
    public BeanFactoryException(final String message, final Throwable cause) {
        // Unchecked, so callers of getBean need not declare it; the cause keeps the original
        // lookup or instantiation error.
        super(message, cause);
    }

    /**
     * A constructor with message.
     * @param message
     */
    public BeanFactoryException(final String message) {
        super(message);
    }

    /**
     * Constructor with a throwable.
     * @param cause
     */
    public BeanFactoryException(final Throwable cause) {
        super(cause);
    }

}
