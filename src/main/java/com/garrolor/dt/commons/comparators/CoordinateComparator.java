/*
 * Stateless, so one instance can be shared by all sorts and serialized together with a sorted
 * collection that uses it.
 */
package com.garrolor.dt.commons.comparators;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders points line by line: by y first, then by x within a line. Sorted measurement points are
 * thus in line-major order, and the largest point is the last one of the last line.
 */
public final class CoordinateComparator implements Comparator<Point2D>, Serializable {

    /** Serialization ID */
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(final Point2D p1, final Point2D p2) {
        // Double.compare keeps the order total, with NaN last; e.g. (5, 1) precedes (0, 3) because
        // 1 < 3.
        final int result = Double.compare(p1.getY(), p2.getY());
        return result != 0 ? result : Double.compare(p1.getX(), p2.getX());
    }
}
