/*
 * Names a chromaticity pair and adds a shared D65 white-point constant to the coordinates of
 * ColorCoordinates.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.data.color.ColorCoordinates;

/**
 * The chromaticity (x, y) of a target color, e.g. of a primary of a {@link ColorGamut}.
 */
public final class Chroma extends ColorCoordinates {

    /**
     * White point D65, CIE 1931 2° standard observer.
     */
    public static final Chroma D65_2DEG = new Chroma(0.3127, 0.3290);

    /**
     * Both values go to ColorCoordinates unchanged.
     */
    public Chroma(final double x, final double y) {
        super(x, y);
    }
}
