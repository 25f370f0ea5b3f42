/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.garrolor.dt.commons.io;

public class UnknownOSTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownOSTypeException(final String message) {
        super(message);
    }

}
