/*
 * Four corners that Uniformity9Struct selects by archived ordinal; unknown ordinals become null.
 */
package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * {@link MaxPosition}.
 */
public enum MaxPosition {
    BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT
}
