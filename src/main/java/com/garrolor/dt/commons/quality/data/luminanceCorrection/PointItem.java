/*
 * Value holder for two ints that converts to and from java.awt.Point; a fresh Point is built on
 * every read, so changing a returned Point never alters the stored coordinates, and equality
 * compares just the two ints.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import java.awt.Point;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Embeddable form of a {@link Point}: its coordinates are stored in the columns <code>x</code> and
 * <code>y</code>, which the owners rename with attribute overrides.
 */
@Embeddable
public class PointItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int x;
    private int y;

    public PointItem(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @throws NullPointerException
     *             if the point is null
     */
    public PointItem(final Point point) {
        // Copies the coordinates at once; later changes to the given Point do not reach this item.
        this(point.x, point.y);
    }

    /**
     * For the persistence provider only.
     */
    protected PointItem() {
    }

    /**
     * @return a new {@link Point} with the stored coordinates
     */
    @Transient
    public final Point getPoint() {
        return new Point(x, y);
    }

    /**
     * Only subclasses and classes of this package can read or change the coordinates through
     * these; other callers go through getPoint.
     */
    protected int getX() {
        return x;
    }

    protected void setX(final int x) {
        this.x = x;
    }

    protected int getY() {
        return y;
    }

    protected void setY(final int y) {
        this.y = y;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PointItem other = (PointItem) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2) hashes to 31 * 1 + 2 = 33, and (0, 33) does too; equal items always hash
        // alike, unequal ones may collide.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
