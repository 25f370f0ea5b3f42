/*
 * Derives display response functions at requested positions from those measured at other
 * positions.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

@FunctionalInterface
public interface DUEMeasurementDataExpander {

    Map<Point, DisplayResponseFunction> expand(Map<Point, DisplayResponseFunction> measuredData, Collection<Point> expandedPositions);


    /**
     * Wraps the position in a one-element set and returns its entry, or null if the implementation
     * yields none.
     */
    default DisplayResponseFunction expand(Map<Point, DisplayResponseFunction> measuredData, Point position) {
        return expand(measuredData, Collections.singleton(position)).get(position);
    }
}
