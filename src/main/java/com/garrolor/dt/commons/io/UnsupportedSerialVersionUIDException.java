/*
 * Checked exception extending IOException, so methods that already declare IOException, such as
 * stream and serialization code, can throw it, and callers catching IOException also catch it.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;

public class UnsupportedSerialVersionUIDException extends IOException {

    private static final long serialVersionUID = 1L;

    public UnsupportedSerialVersionUIDException() {
    }

    public UnsupportedSerialVersionUIDException(final String message) {
        super(message);
    }

    public UnsupportedSerialVersionUIDException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UnsupportedSerialVersionUIDException(final Throwable cause) {
        super(cause);
    }

}
