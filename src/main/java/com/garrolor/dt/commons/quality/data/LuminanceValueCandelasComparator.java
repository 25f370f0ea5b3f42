/*
 * Sorts LuminanceValues by candelas alone, ignoring x and y, through one shared stateless
 * instance.
 */
package com.garrolor.dt.commons.quality.data;

import java.util.Comparator;

public class LuminanceValueCandelasComparator implements Comparator<LuminanceValue> {
    // Singleton
    private static final LuminanceValueCandelasComparator INSTANCE = new LuminanceValueCandelasComparator();

    public static final LuminanceValueCandelasComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(final LuminanceValue o1, final LuminanceValue o2) {
        // Delegates to compareTo, so a null on either side throws.
        return o1.compareTo(o2);
    }
}
