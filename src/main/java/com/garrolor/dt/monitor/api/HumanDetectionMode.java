package com.garrolor.dt.monitor.api;

/**
 * Describes the possible modes of a {@link Monitor}'s human detection function. 
 */
public enum HumanDetectionMode {

    /**
     * The human detection automatically detects humans and sensitivity of the sensor.
     */
    MODE_AUTO,
    
    /**
     * The human detection detects humans with the first manually set sensitivity.
     */
    MODE_MANUAL1,
    
    /**
     * The human detection detects humans with the second manually set sensitivity.
     */
    MODE_MANUAL2,

    /**
     * The human detection detects humans with the third manually set sensitivity.
     */
    MODE_MANUAL3
}
