/*
 * Enumerates four color choices, blue, gray, green and red, with no other state.
 */
package com.garrolor.dt.quality.luminanceCorrection;

public enum DUEColor {

    /**
     * Blue.
     */
    BLUE,

    /**
     * Gray.
     */
    GRAY,

    /**
     * Green.
     */
    GREEN,

    /**
     * Red.
     */
    RED,
}
