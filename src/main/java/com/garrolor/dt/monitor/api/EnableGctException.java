package com.garrolor.dt.monitor.api;

/**
 * Describes the {@link Exception}s that can be thrown when trying to enable the GCT if the GCT is not supported by the used
 * DAL.
 */
public class EnableGctException extends Exception {

    /**
     * Kept fixed so serialized instances stay readable; Java rejects deserialization with
     * InvalidClassException when this value differs between writer and reader.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link EnableGctException} with no detail message and no cause.
     */
    public EnableGctException() {
        super();
    }

    /**
     * Constructs a new {@link EnableGctException} with the specified detail message and no cause.
     * 
     * @param message
     *            The detail message.
     */
    public EnableGctException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link EnableGctException} with the specified detail message and cause.
     * 
     * @param message
     *            The detail message.
     * @param cause
     *            The cause at the moment of the creation of {@link EnableGctException} if known.
     */
    public EnableGctException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new {@link EnableGctException} with no detail message and the specified cause.
     * 
     * @param cause
     *            The cause at the moment of the creation of {@link EnableGctException} if known.
     */
    public EnableGctException(final Throwable cause) {
        super(cause);
    }

}
