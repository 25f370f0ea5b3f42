package com.garrolor.dt.monitor.api;

/**
 * Describes the possible statuses of a {@link Monitor}'s human presence sensor. 
 */
public enum HumanDetectionStatus {

    /**
     * Indicates human presence.
     */
    STATUS_PRESENCE,
    
    /**
     * Indicates absence of a person or large object.
     */
    STATUS_ABSENCE_OBJECT,
    
    /**
     * Indicates absence of a person.
     */
    STATUS_ABSENCE_PERSON,

    /**
     * Indicates absence due to fluctuation.
     */
    STATUS_ABSENCE_FLUCTUATION,
    
    /**
     * Could not determine the status.
     */
    STATUS_UNKNOWN;
}
