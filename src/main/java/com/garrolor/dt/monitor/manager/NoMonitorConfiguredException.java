/*
 * Unchecked exception with a fixed message, raised to signal that no monitors are configured.
 */
package com.garrolor.dt.monitor.manager;

public class NoMonitorConfiguredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoMonitorConfiguredException() {
        super("No Monitors are configured!");
    }
}
