/*
 * An enum of two constants; code switching on it needs to handle only these two cases.
 */
package com.garrolor.dt.commons.monitor;

/**
 * Whether a monitor shows colours or only gray levels. Stored and streamed by constant name.
 */
public enum ColorType {
    COLOR, GRAYSCALE
}
