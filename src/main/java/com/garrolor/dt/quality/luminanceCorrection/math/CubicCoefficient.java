/*
 * Holds the four coefficients of one segment; A, B and C can be changed after construction and D
 * cannot, so everyone holding the same instance sees changes to the first three.
 */
package com.garrolor.dt.quality.luminanceCorrection.math;

/**
 * The coefficients of one segment of a cubic polynom A t³ + B t² + C t + D, as used by
 * {@link LuminanceCorrectionMath#calcCubicPolynom(double, CubicCoefficient)}.
 */
public final class CubicCoefficient {

    private double a;
    private double b;
    private double c;
    private final double d;

    /**
     * @param a
     *            the cubic coefficient
     * @param b
     *            the quadratic coefficient
     * @param c
     *            the linear coefficient
     * @param d
     *            the constant
     */
    public CubicCoefficient(final double a, final double b, final double c, final double d) {
        // E.g. a = 1, b = 2, c = 3, d = 4 evaluate at t = 2 to 8 + 8 + 6 + 4 = 26.
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getC() {
        return c;
    }

    public double getD() {
        return d;
    }

    public void setA(final double a) {
        this.a = a;
    }

    public void setB(final double b) {
        this.b = b;
    }

    public void setC(final double c) {
        this.c = c;
    }
}
