/*
 * Checked exception signalling that a serial number could not be written. Its constructors pass
 * the message and cause straight to Exception.
 */
package com.garrolor.dt.commons.serialnumber;

public class SerialNumberWriteFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerialNumberWriteFailedException() {
    }

    public SerialNumberWriteFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerialNumberWriteFailedException(String message) {
        super(message);
    }

    public SerialNumberWriteFailedException(Throwable cause) {
        super(cause);
    }

}
