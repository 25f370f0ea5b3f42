package com.garrolor.dt.autodetection;

/**
 * Exception thrown when no devices with target settings could be connected.
 */
public class NoDeviceFoundException extends Exception {

    /** Serializable UID */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new instance of NoDeviceFoundException with the specified detail
     * message.
     *
     * @param msg
     *          The exception message.
     */
    public NoDeviceFoundException(final String msg) {
        // SerialBusDetectionCallable treats this as the normal "no device at this bus address"
        // result and moves on to the next address.
        super(msg);
    }

    /**
     * Construct a new instance of NoDeviceFoundException with the specified detail
     * message and cause.
     *
     * @param msg
     *          The exception message.
     * @param cause
     *          The exception cause.
     */
    public NoDeviceFoundException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
