package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * Klasse für einen Messwert der Display-Response.
 */
public class DisplayResponseValue {

    /**
     * Größe für Array von Lum-RGB.
     */
    public static final int NR_LUMRGB = 4;

    /**
     * All fields stay zero or false until set.
     */
    private double drivingLevel;
    private double lum;
    /**
     * Starts as NR_LUMRGB (4) zeros.
     */
    private double[] lumRGB = new double[NR_LUMRGB];

    /**
     * Kept apart from x and y. Setting x or y does not change this flag.
     */
    private boolean colorDataValid;
    private double x;
    private double y;

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#drivingLevel drivingLevel}.
     */
    public final double getDrivingLevel() {
        return drivingLevel;
    }

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#lum lum}.
     */
    public final double getLum() {
        return lum;
    }

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#lumRGB lumRGB}.
     */
    public final double[] getLumRGB() {
        // Returns a copy, so changes by the caller do not reach this object.
        return lumRGB.clone();
    }

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#x x}.
     */
    public final double getX() {
        return x;
    }

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#y y}.
     */
    public final double getY() {
        return y;
    }

    /**
     * @return Liefert den Wert für {@link DisplayResponseValue#colorDataValid colorDataValid}.
     */
    public final boolean isColorDataValid() {
        return colorDataValid;
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#colorDataValid colorDataValid}.
     * 
     * @param colorDataValid
     *            Wert für {@link DisplayResponseValue#colorDataValid colorDataValid}.
     */
    public final void setColorDataValid(boolean colorDataValid) {
        this.colorDataValid = colorDataValid;
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#drivingLevel drivingLevel}.
     * 
     * @param drivingLevel
     *            Wert für {@link DisplayResponseValue#drivingLevel drivingLevel}.
     */
    public final void setDrivingLevel(double drivingLevel) {
        this.drivingLevel = drivingLevel;
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#lum lum}.
     * 
     * @param lum
     *            Wert für {@link DisplayResponseValue#lum lum}.
     */
    public final void setLum(double lum) {
        this.lum = lum;
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#lumRGB lumRGB}.
     * 
     * @param lumRGB
     *            Wert für {@link DisplayResponseValue#lumRGB lumRGB}.
     */
    public final void setLumRGB(double[] lumRGB) {
        // Stores a copy, so later changes to the caller's array have no effect. A null argument
        // throws NullPointerException. No length check is made, so an array not of length 4 is
        // kept as given.
        this.lumRGB = lumRGB.clone();
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#x x}.
     * 
     * @param x
     *            Wert für {@link DisplayResponseValue#x x}.
     */
    public final void setX(double x) {
        this.x = x;
    }

    /**
     * Setzt den Wert für {@link DisplayResponseValue#y y}.
     * 
     * @param y
     *            Wert für {@link DisplayResponseValue#y y}.
     */
    public final void setY(double y) {
        this.y = y;
    }

}
