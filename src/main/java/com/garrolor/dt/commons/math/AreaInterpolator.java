package com.garrolor.dt.commons.math;

/**
 * Provides an interpolation function to approximate point values for any given point in an area.
 */
@FunctionalInterface
public interface AreaInterpolator {

    /**
     * Interpolates the value for the specified point.
     *
     * @param x the horizontal value to interpolate.
     * @param y the vertical value to interpolate.
     *
     * @return the interpolated value for the specified point.
     *
     * @throws IllegalArgumentException if the specified point is outside of a valid interpolation area.
     */
    double interpolate(double x, double y);
}
