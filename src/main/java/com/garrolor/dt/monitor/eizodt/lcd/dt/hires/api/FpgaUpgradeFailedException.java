package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

/**
 * Exception for general problems in fpga binary handling.
 */
public class FpgaUpgradeFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FpgaUpgradeFailedException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace is preserved.
     */
    public FpgaUpgradeFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
