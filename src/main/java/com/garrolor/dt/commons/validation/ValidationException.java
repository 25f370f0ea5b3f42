package com.garrolor.dt.commons.validation;

/**
 * We use a subclassed Exception to differentiate
 * between exceptions thrown by the vm and our exceptions
 * for easier handling.
 */
public class ValidationException extends Exception {
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Checked, unlike BeanFactoryException; getCause returns the original reflection error.
     */
    public ValidationException(final Exception exception) {
        super(exception);
    }
}
