package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.collections.CollectionHelper;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>
 * Provides factory methods to create new {@link AreaInterpolator} instances.
 * </p>
 *
 */
public final class AreaInterpolatorFactory {

    /**
     * Disallow instantiation.
     */
    private AreaInterpolatorFactory() {
        super();
    }

    /**
     * Helper class to hold interpolation parameters.
     */
    private static class BicubicSplineParameters {
        /**
         * fval is indexed [x][y], in the same ascending order as xval and yval.
         */
        private double[][] fval;
        private double[] xval;
        private double[] yval;

    }

    /**
     * <p>
     * Interpolates data using a bicubic spline interpolation.
     * </p>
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
     * @param area
     * the valid area of existing values.
     *
     * @return a {@code AreaInterpolator} that will be used for future interpolations.
     */
    public static AreaInterpolator createBicubicSpline(double[] xval, double[] yval,
            double[][] fval, Rectangle2D area) {

        return new BicubicSplineAreaInterpolator(xval, yval, fval, area);
    }

    /**
     * <p>
     * Interpolates data using a bicubic spline interpolation.
     * </p>
     *
     * @param map
     * existing values used to create the interpolator.
     *
     * @param area
     * the valid area of existing values.
     *
     * @return a {@code AreaInterpolator} that will be used for future interpolations.
     */
    public static AreaInterpolator createBicubicSpline(Map<Point, Double> map,
            Rectangle2D area) {

        BicubicSplineParameters p = convert(map);
        return createBicubicSpline(p.xval, p.yval, p.fval, area);
    }

    /**
     * Converts existing 2D tabular values to interpolation parameters so that they have the expected data representation.
     *
     * @param values
     * {@code Map} of existing values to be used in interpolation.
     *
     * @return a helper {@code Object} to hold interpolation parameters, i.e. interpolation points.
     *
     * @throws IllegalArgumentException
     * if the number of values is not the product of the length of xval and the length of yval.
     */
    private static BicubicSplineParameters convert(Map<Point, Double> values) {
        BicubicSplineParameters p = new BicubicSplineParameters();

        // Make a set of all x and y values in the 2D tabular data object
        SortedSet<Integer> xValues = new TreeSet<Integer>();
        SortedSet<Integer> yValues = new TreeSet<Integer>();

        for (Map.Entry<Point, Double> entry : values.entrySet()) {
            Point point = entry.getKey();

            // Append x and y values to respective lists
            xValues.add(point.x);
            yValues.add(point.y);
        }

        p.xval = CollectionHelper.toPrimitiveDoubleArray(xValues);
        p.yval = CollectionHelper.toPrimitiveDoubleArray(yValues);

        // Check values length
        if (p.xval.length * p.yval.length != values.size()) {
            throw new IllegalArgumentException();
        }

        // Create tabular data of values
        p.fval = new double[p.xval.length][p.yval.length];
        for (int x = 0; x < p.xval.length; x++) {
            for (int y = 0; y < p.yval.length; y++) {
                // The cast back to int is exact because every coordinate came from an int. After
                // the count check, get never returns null here.
                Double value = values.get(new Point((int) p.xval[x], (int) p.yval[y]));
                p.fval[x][y] = value;
            }
        }

        return p;
    }

}
