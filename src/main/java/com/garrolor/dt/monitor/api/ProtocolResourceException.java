/*
 * A ResourceException raised for communication protocol errors. The no-argument constructor
 * supplies the message "Protocol Error".
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * exception for errors in the communication protocol
 */
public class ProtocolResourceException extends ResourceException {

    private static final long serialVersionUID = 1L;

    public ProtocolResourceException() {
        this("Protocol Error");
    }

    public ProtocolResourceException(String message) {
	super(message);
    }
}
