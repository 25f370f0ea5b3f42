/*
 * Names the test pattern areas for which a flashable pattern returns shapes and a generator can
 * flash.
 */
package com.garrolor.dt.patgen.api;

public enum TPAreas {
    SHOW_BLACK,
    SHOW_CONTRAST,
    SHOW_E1,
    SHOW_E2,
    SHOW_E3,
    SHOW_E4,
    SHOW_GEOMETRY_BORDER,
    SHOW_GEOMETRY_CORNERS,
    SHOW_GEOMETRY_PATTERN,
    SHOW_GRADUATION,
    SHOW_H100,
    SHOW_H25,
    SHOW_M1,
    SHOW_NONE,
    SHOW_V100,
    SHOW_V25,
    SHOW_WHITE
}
