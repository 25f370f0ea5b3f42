package com.garrolor.dt.commons.monitor;

/**
 * enumeration for monitor conformance test categories
 * 
 *
 */
public enum MonitorConformanceTestCategory {
    /**
     * The constants carry no data, so only their names and declaration order tell them apart.
     */
    DIN_A, 
    DIN_B, 
    AAPM, 
    /**
     * Monitor conformance test category is undefined.
     */
    UNDEFINED;
}
