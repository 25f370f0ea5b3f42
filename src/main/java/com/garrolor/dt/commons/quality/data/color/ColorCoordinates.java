/*
 * Immutable pair of doubles with value equality; equals and hashCode both go through
 * Double.doubleToLongBits, so the two always agree with each other, even for NaN.
 */
package com.garrolor.dt.commons.quality.data.color;

/**
 * A point (x, y) in the CIE 1931 chromaticity diagram. Equal when both coordinates are equal
 * (compared by their bits, so NaN equals NaN).
 */
public class ColorCoordinates {

    private final double x;
    private final double y;

    public ColorCoordinates(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ColorCoordinates other = (ColorCoordinates) obj;
        // Bit comparison also tells 0.0 from -0.0, so (0.0, y) and (-0.0, y) are not equal
        // although 0.0 == -0.0 is true.
        return Double.doubleToLongBits(x) == Double.doubleToLongBits(other.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(other.y);
    }

    @Override
    public int hashCode() {
        final long bitsX = Double.doubleToLongBits(x);
        final long bitsY = Double.doubleToLongBits(y);
        return 31 * (int) (bitsX ^ (bitsX >>> 32)) + (int) (bitsY ^ (bitsY >>> 32));
    }

    @Override
    public String toString() {
        // Rounds to four decimals in the default locale, e.g. x = 0.31271 prints as x=0.3127.
        return String.format("(x=%.4f, y=%.4f)", x, y);
    }
}
