package com.garrolor.dt.mdev.sequel.driver.api;

/**
 * Represents the device types of Sequel.
 */
public enum SequelLMType {
    /**
     * UNKNOWN provides a value for a device that matches none of the others.
     */
    SLM, USLM, ASLM, UNKNOWN
}
