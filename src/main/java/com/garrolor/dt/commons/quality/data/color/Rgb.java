/*
 * Maps channels to their red-green-blue positions 0, 1, 2; NONE holds -1.
 */
package com.garrolor.dt.commons.quality.data.color;

public enum Rgb {

    BLUE(2), GREEN(1), NONE(-1), RED(0);

    private final int index;

    Rgb(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
