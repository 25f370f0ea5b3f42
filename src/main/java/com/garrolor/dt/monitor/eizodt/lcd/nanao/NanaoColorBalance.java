package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Word;

/**
 * The constructor takes red, green, blue in that order. Field declaration order has no effect on
 * it.
 */
public class NanaoColorBalance {
    private final Word blue;
    private final Word green;
    private final Word red;

    /**
     * @param red
     *            the red balance value
     * @param green
     *            the green balance value
     * @param blue
     *            the blue balance value
     */
    public NanaoColorBalance(Word red, Word green, Word blue) {
        this.blue = blue;
        this.green = green;
        this.red = red;
    }

    /**
     * @return the blue balance value
     */
    public final Word getBlue() {
        return blue;
    }

    /**
     * @return the green balance value
     */
    public final Word getGreen() {
        return green;
    }

    /**
     * @return the red balance value
     */
    public final Word getRed() {
        return red;
    }
}
