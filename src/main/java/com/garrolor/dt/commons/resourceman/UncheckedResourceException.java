package com.garrolor.dt.commons.resourceman;

/**
 * The UncheckedResourceException should be the first class exception to be thrown by the Resource and ResourceManager in the Resource layer.
 * It is a subclass of {@link RuntimeException}, no need to catch the exception.
 * 
 */
public class UncheckedResourceException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown from methods that do not declare it, unlike the
     * ResourceException the resource methods declare.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new unchecked resource exception.
     */
    public UncheckedResourceException() {
        super();
    }

    /**
     * Instantiates a new unchecked resource exception.
     * 
     * @param message
     *            the message
     */
    public UncheckedResourceException(String message) {
        super(message);
    }

    /**
     * Instantiates a new unchecked resource exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public UncheckedResourceException(String message, Throwable cause) {
        // Keeps the cause, so a wrapped ResourceException or IOException stays in the stack trace.
        super(message, cause);
    }

    /**
     * Instantiates a new unchecked resource exception.
     * 
     * @param cause
     *            the cause
     */
    public UncheckedResourceException(Throwable cause) {
        super(cause);
    }
}
