package com.garrolor.dt.quality.patternCheck;

/**
 * Defines the start status when starting the pattern check.
 */
public enum PatternCheckStartStatus {

    /**
     * Pattern Check started. 
     */
    STARTED,
    
    /**
     * No Monitors are configured.
     */
    NO_MONITORS_CONFIGURED,

    /**
     * Monitor Check not started because a user is logged in.
     */
    USER_LOGGED_IN    
    
}
