/*
 * Seven uniformity kinds that Uniformity9Struct looks up by archived ordinal.
 */
package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * {@link UniformityType}.
 */
public enum UniformityType {
    EUREF_GRAY, EUREF_WHITE, GRAY5, GRAY9, SMPTE, WHITE5, WHITE9
}
