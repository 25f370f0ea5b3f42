/*
 * Unchecked exception whose OSType constructor builds its message by putting "Unsupported OSType:
 * " before the type's string form.
 */
package com.garrolor.dt.commons.io;

public class UnsupportedOSTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedOSTypeException(final OSType osType) {
        this("Unsupported OSType: " + osType);
    }

    public UnsupportedOSTypeException(final String message) {
        super(message);
    }

}
