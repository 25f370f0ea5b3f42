/*
 * Wraps a single java.awt.Color as a ColorValue whose color does not depend on any output depth.
 * Ordering uses the weighted luminance from getPercentalValue, while equals and hashCode use the
 * exact Color. Two different colors with the same luminance therefore compare as 0 but are not
 * equal.
 */
package com.garrolor.dt.commons.quality.data.color;

import java.awt.Color;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

@Embeddable
@MappedSuperclass
public final class ColorValueRGB implements ColorValue, Comparable<ColorValueRGB>, Serializable {

    private static final long serialVersionUID = 1L;

    private Color color;

    /**
     * Defaults to black (0, 0, 0).
     */
    public ColorValueRGB() {
        this(0, 0, 0);
    }

    /**
     * Components range from 0.0 to 1.0; java.awt.Color rejects values outside that range.
     */
    public ColorValueRGB(float r, float g, float b) {
        this.color = new Color(r, g, b);
    }

    /**
     * The low 24 bits are read as packed red, green and blue, and the result is always opaque.
     */
    public ColorValueRGB(int rgbValue) {
        this.color = new Color(rgbValue);
    }

    public ColorValueRGB(int r, int g, int b) {
        this.color = new Color(r, g, b);
    }

    @Override
    public final int compareTo(ColorValueRGB other) {
        // A null color sorts before any other; a non-null color falls through to the luminance
        // comparison.
        if (this.color == null) {
            if (other.color == null) {
                return 0;
            } else {
                return -1;
            }
        }
        return this.getPercentalValue().compareTo(other.getPercentalValue());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ColorValueRGB other = (ColorValueRGB) obj;
        if (color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!color.equals(other.color)) {
            return false;
        }
        return true;
    }

    @Transient
    public final int getBlue() {
        return this.color.getBlue();
    }

    @Transient
    public final Color getColor() {
        return this.color;
    }

    /**
     * outputDepth is ignored; the stored Color is returned unchanged.
     */
    @Override
    public final Color getColor(com.garrolor.dt.commons.color.ColorDepth outputDepth) {
        return this.color;
    }

    @Transient
    public final int getGreen() {
        return this.color.getGreen();
    }

    /**
     * Weights sum to 100, so white gives 100.0, pure green 59.0 and pure red 30.0.
     */
    @Transient
    @Override
    public final Double getPercentalValue() {
        // Weighted luminance of the RGB components, scaled to percent
        return (this.getRed() * 30.0 + this.getGreen() * 59.0 + this.getBlue() * 11.0) / 255d;
    }

    @Transient
    public final int getRed() {
        return this.color.getRed();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // super.toString() is Object's class name and identity hash, so the text differs between
        // equal instances.
        return String.format("[%s, color=%s]", super.toString(), this.color);
    }

    @Deprecated
    protected final void setColor(Color color) {
        this.color = color;
    }
}
