package com.garrolor.dt.quality.luminanceCorrection.math;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.List;

/**
 * Helperclass for math functions, not depending on the output of the monitor (no EDID or Uniformity testpatter).
 *
 */
public final class LuminanceCorrectionMath {

    /** Hidden constructor. */
    private LuminanceCorrectionMath() {
        // empty constructor to hide the default public constructor!
    }

    /**
     * Calculates the value for a parameter of a given cubic polynom.
     *
     * @param t
     *            parameter to value on the cubic polynom
     * @param coefficient
     *            the coefficients of the polynom
     *
     * @return the value
     */
    public static double calcCubicPolynom(final double t, final CubicCoefficient coefficient) {
        // t is the offset from the start of the segment.
        double h = (coefficient.getA() * t * t * t) + (coefficient.getB() * t * t) + (coefficient.getC() * t) + coefficient
                .getD();

        // Results below 0.001, negatives included, are returned as 0.
        if (h < 0.001) {
            h = 0;
        }
        return h;
    }

    /**
     * Builds spline coefficients from a list of points.
     *
     * @param values
     *            a tuple with the supporting points
     *
     * @return the coefficients, cannot be null. The list contains the coefficients for each supporting point; the ones for
     *         the last point describe a linear continuation.
     */
    public static List<CubicCoefficient> calcSplineCoefficients(final double values[][]) {
        // Row 0 of values holds the positions and row 1 the values. At least two points are
        // needed, because the last step reads coefficients.get(n2 - 1).
        Verify.arrayLength("values", values, 2, IllegalArgumentException.class);
        assert values[0].length == values[1].length;
        final int n = values[0].length;
        final List<CubicCoefficient> coefficients = new ArrayList<CubicCoefficient>(n);

        double h[] = new double[n];
        double alpha[] = new double[n];
        double l[] = new double[n];
        double m[] = new double[n];
        double z[] = new double[n];

        double a[] = new double[n];
        double b[] = new double[n];
        double c[] = new double[n];
        double d[] = new double[n];

        final int n2 = n - 1;
        for (int i = 0; i <= n2; i++) {
            d[i] = values[1][i];
        }

        for (int i = 0; i <= n2 - 1; i++) {
            h[i] = values[0][i + 1] - values[0][i];
        }

        for (int i = 1; i <= n2 - 1; i++) {
            // Positions must strictly ascend; equal neighbouring positions make h zero and this
            // division divides by zero.
            alpha[i] = 3.0 * (d[i + 1] * h[i - 1] - d[i] * (values[0][i + 1] - values[0][i - 1]) + d[i - 1] * h[i])
                    / (h[i] * h[i - 1]);
        }

        // This is the natural spline boundary: the quadratic coefficient is zero at both ends,
        // through z[0] and c[n2].
        l[0] = 1.0;
        m[0] = 0.0;
        z[0] = 0.0;

        for (int i = 1; i <= n2 - 1; i++) {
            l[i] = 2.0 * (values[0][i + 1] - values[0][i - 1]) - h[i - 1] * m[i - 1];
            m[i] = h[i] / l[i];
            z[i] = (alpha[i] - h[i - 1] * z[i - 1]) / l[i];
        }

        l[n2] = 1.0;
        z[n2] = 0.0;
        c[n2] = z[n2];

        // Back substitution runs from the right end, because each c depends on the one after it.
        for (int i = 0; i <= n2 - 1; i++) {
            final int jnd = n2 - i - 1;
            c[jnd] = z[jnd] - m[jnd] * c[jnd + 1];
            b[jnd] = (d[jnd + 1] - d[jnd]) / h[jnd] - h[jnd] * (c[jnd + 1] + 2.0 * c[jnd]) / 3.0;
            a[jnd] = (c[jnd + 1] - c[jnd]) / (3.0 * h[jnd]);
        }

        // c holds the quadratic and b the linear coefficient
        for (int i = 0; i < a.length; i++) {
            // The constructor takes the quadratic coefficient before the linear one, matching
            // calcCubicPolynom's A t³ + B t² + C t + D.
            coefficients.add(new CubicCoefficient(a[i], c[i], b[i], d[i]));
        }

        // h[0] is reused as scratch after its last use, holding the previous segment's value one
        // step before the last point. The last coefficient set then becomes the line through the
        // last value with that step's slope: 98 there and a last value of 100 give 100 + 2t.
        h[0] = calcCubicPolynom(values[0][n2] - values[0][n2 - 1] - 1, coefficients.get(n2 - 1));

        coefficients.get(n2).setC(values[1][n2] - h[0]);
        coefficients.get(n2).setA(0);
        coefficients.get(n2).setB(0);

        return coefficients;
    }

    /**
     * Builds cubic Hermite coefficients from a list of points.
     */
    @SuppressWarnings("unused")
    private static List<CubicCoefficient> calcHermiteCoefficients(final int outputLength, final double[][] values) {
        Verify.arrayLength("values", values, 2, IllegalArgumentException.class);
        assert values[0].length == values[1].length;
        final int pointsSize = values[0].length;
        final int pointsMax = pointsSize - 1;

        final List<CubicCoefficient> coefficients = new ArrayList<CubicCoefficient>(pointsSize);

        for (int i = 0; i <= pointsMax; i++) {
            double gi = (values[1][i + 1] - values[1][i]) / (values[0][i + 1] - values[0][i]);
            double gim1 = (values[1][i] - values[1][i - 1]) / (values[0][i] - values[0][i - 1]);
            double gip1 = (values[1][i + 2] - values[1][i + 1]) / (values[0][i + 2] - values[0][i + 1]);
            double h = values[0][i + 1] - values[0][i];

            if (i == 0) { // for first segment
                gim1 = gi;
            } else if (i >= pointsMax - 1) { // for last segment
                gi = (values[1][pointsMax] - values[1][pointsMax - 1]) / (values[0][pointsMax] - values[0][pointsMax - 1]);
                gip1 = gi; // for last segment
            }

            final double fi = (gi + gim1) / 2d;
            final double fip1 = (gip1 + gi) / 2d; // fi+1

            if (i == pointsMax) { // for last segment
                h = (outputLength - 1) - values[0][pointsMax];
            }

            final double d = values[1][i];
            final double c = fi;

            final double a;
            final double b;
            if (i == pointsMax) {
                // for the last segment
                a = 0;
                b = 0;
            } else {
                a = ((3.0 * values[1][i + 1]) - (h * fip1) - ((2 * c) * h) - (3 * d)) / h / h;
                b = (fip1 - (2 * a * h) - c) / 3 / h / h;

            }
            coefficients.add(new CubicCoefficient(b, a, c, d));
        }

        return coefficients;
    }
}
