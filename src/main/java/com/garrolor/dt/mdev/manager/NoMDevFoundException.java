/*
 * Checked exception that carries only a message, with no cause.
 */
package com.garrolor.dt.mdev.manager;

public class NoMDevFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoMDevFoundException(String message) {
        super(message);
    }
}
