/*
 * Checked exception signalling that a serial number could not be read. Its constructors pass the
 * message and cause straight to Exception.
 */
package com.garrolor.dt.commons.serialnumber;

public class SerialNumberReadFailedException extends Exception {


    private static final long serialVersionUID = 1L;

    public SerialNumberReadFailedException() {
    }

    public SerialNumberReadFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerialNumberReadFailedException(String message) {
        super(message);
    }

    public SerialNumberReadFailedException(Throwable cause) {
        super(cause);
    }
    
}
