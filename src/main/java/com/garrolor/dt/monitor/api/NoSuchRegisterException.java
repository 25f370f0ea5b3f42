package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * this exception with the cause is available if you tried to use a register which is not part of the monitor
 */
public class NoSuchRegisterException extends ResourceException {

    private static final long serialVersionUID = 1L;

    public NoSuchRegisterException() {
        super();
    }

    /**
     * The label goes into the message; a null registerIdent throws NullPointerException here.
     */
    public NoSuchRegisterException(RegisterIdent registerIdent) {
        super("the register with RegisterIdent " + registerIdent.getLabel() + " is not available");
    }

    public NoSuchRegisterException(String message) {
        super(message);
    }
}
