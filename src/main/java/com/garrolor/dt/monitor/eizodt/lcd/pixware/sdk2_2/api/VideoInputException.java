package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

/**
 * Class to define video input exceptions.
 * 
 */
public class VideoInputException extends Exception {
    
    /**
     * Change this only when the serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor to instantiate a new video input exception.
     */
    public VideoInputException() {
    
    }

    /**
     * Constructor to instantiate a new video input exception.
     *
     * @param message
     *            the message
     */
    public VideoInputException(final String message) {
    
        super(message);
    }
}
