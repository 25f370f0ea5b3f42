package com.garrolor.dt.commons.environment;

/**
 * Enumeration of possible property sections.
 * 
 */
public enum PropertySection {
    /**
     * Ordinals follow declaration order: DEBUG is 0, ADJUSTMENT is 1.
     */
    DEBUG, ADJUSTMENT
}
