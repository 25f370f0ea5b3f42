package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * {@link JndData}.
 */
public class JndData {

    /**
     * Both values stay 0 until set.
     */
    private double jnds;
    /**
     * No range check. Any int is stored as given.
     */
    private int pixelValue;

    /**
     * @return Liefert den Wert für {@link JndData#jnds jnds}.
     */
    public final double getJnds() {
        return jnds;
    }

    /**
     * @return Liefert den Wert für {@link JndData#pixelValue pixelValue}.
     */
    public final int getPixelValue() {
        return pixelValue;
    }

    /**
     * Setzt den Wert für {@link JndData#jnds jnds}.
     * 
     * @param jnds
     *            Wert für {@link JndData#jnds jnds}.
     */
    public final void setJnds(double jnds) {
        this.jnds = jnds;
    }

    /**
     * Setzt den Wert für {@link JndData#pixelValue pixelValue}.
     * 
     * @param pixelValue
     *            Wert für {@link JndData#pixelValue pixelValue}.
     */
    public final void setPixelValue(int pixelValue) {
        this.pixelValue = pixelValue;
    }
}
