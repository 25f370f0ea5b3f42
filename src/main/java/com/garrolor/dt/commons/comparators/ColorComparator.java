/*
 * Orders colors by a weighted sum of channel differences, 30 for red, 59 for green and 11 for
 * blue, through one shared stateless instance.
 */
package com.garrolor.dt.commons.comparators;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;

public final class ColorComparator implements Comparator<Color>, Serializable {

    private static final ColorComparator INSTANCE = new ColorComparator();

    /** Serialization ID */
    private final static long serialVersionUID = 1L;

    public static ColorComparator getInstance() {
        return INSTANCE;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Color c1, Color c2) {
        // Only the sign counts: pure red against pure green gives 30*255 - 59*255 = -7395, so red
        // sorts first.
        return 30 * (c1.getRed() - c2.getRed()) + 59 * (c1.getGreen() - c2.getGreen()) + 11 * (c1.getBlue() - c2.getBlue());
    }

}
