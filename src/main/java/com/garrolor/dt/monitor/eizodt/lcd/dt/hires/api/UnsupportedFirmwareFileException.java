package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

/**
 * Exception thrown when a firmware file is not supported.
 */
public class UnsupportedFirmwareFileException extends Exception {

    /**
     * Exception is Serializable, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    public UnsupportedFirmwareFileException(String cause) {
        super(cause);
    }
}
