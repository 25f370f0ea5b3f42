/*
 * Six luminance data categories whose ordinals follow the declaration order.
 */
package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * {@link LumDataType}.
 */
public enum LumDataType {
    BasicDicom, Calibration, HandsOf, HandsOn, Remote, Undef
}
