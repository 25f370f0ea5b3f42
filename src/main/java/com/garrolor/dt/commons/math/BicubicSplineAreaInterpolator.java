package com.garrolor.dt.commons.math;

import java.awt.geom.Rectangle2D;

import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolatingFunction;
import org.apache.commons.math3.analysis.interpolation.PiecewiseBicubicSplineInterpolator;

/**
 * Implements a {@link AreaInterpolator} based on bicubic spline projection.
 *
 */
public class BicubicSplineAreaInterpolator implements AreaInterpolator {

    // ======================================================================
    // Fields
    /**
     * The interpolating function.
     */
    private final PiecewiseBicubicSplineInterpolatingFunction interpolate;
    // ======================================================================

    /**
     * The valid interpolation area. If exceeded corrections will be made to still return useful results.
     */
    private final Rectangle2D interpolationArea;

    /**
     * The valid area beyond that an {@link IllegalArgumentException} will be thrown.
     */
    private final Rectangle2D validArea;


    /**
     * Instantiates a new {@code BicubicSplineAreaInterpolator}.
     *
     * @param xval
     * the arguments for the interpolation points.
     *
     * @param yval
     * the arguments for the interpolation points.
     *
     * @param fval
     * the values for the interpolation points.
     *
     * @param validArea
     * the valid area of existing values.
     */
    public BicubicSplineAreaInterpolator(
            double[] xval,
            double[] yval,
            double[][] fval,
            Rectangle2D validArea) {

        // The sampled rectangle runs from the first to the last coordinate, which assumes
        // ascending arrays. Example: xval {0, 10, 20} and yval {0, 5} give x 0..20 and y 0..5.
        // Empty arrays throw ArrayIndexOutOfBoundsException.
        this.interpolationArea = new Rectangle2D.Double(
                xval[0],
                yval[0],
                xval[xval.length - 1] - xval[0],
                yval[yval.length - 1] - yval[0]);

        this.validArea = validArea;
        this.interpolate = new PiecewiseBicubicSplineInterpolator().interpolate(xval, yval, fval);
    }

    @Override
    public final double interpolate(double x, double y) {
        if (this.isInArea(this.interpolationArea, x, y)) {

            return this.interpolate.value(x, y);
        } else {
            // validArea is consulted only outside the sampled rectangle. Points inside that
            // rectangle are always evaluated.
            if (this.isInArea(this.validArea, x, y)) {

                // Clamping onto the sampled edge replaces extrapolation: with x sampled over
                // 0..20, x = 25 is evaluated at 20.
                x = Math.max(interpolationArea.getMinX(), Math.min(interpolationArea.getMaxX(), x));
                y = Math.max(interpolationArea.getMinY(), Math.min(interpolationArea.getMaxY(), y));

                return this.interpolate.value(x, y);
            } else {
                // x and y here are the caller's values, since clamping happens only in the other
                // branch.
                throw new IllegalArgumentException(
                        String.format("x=%.3f, y=%.3f is outside the valid validArea: '%s'", x, y, this.validArea));
            }
        }
    }

    /**
     * Utility method that returns whether or not the given point is within the given area.
     */
    private boolean isInArea(Rectangle2D area, double x, double y) {

        // Bounds are inclusive, so points lying on an edge count as inside.
        return x >= area.getMinX()
                && x <= area.getMaxX()
                && y >= area.getMinY()
                && y <= area.getMaxY();
    }
}
