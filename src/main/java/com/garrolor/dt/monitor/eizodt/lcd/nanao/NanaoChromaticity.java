/*
 * Holds an immutable pair of x and y chromaticity words, with equality defined by both values.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Word;

public class NanaoChromaticity {
    private final Word x;

    private final Word y;

    public NanaoChromaticity(Word x, Word y) {
        this.x = x;
        this.y = y;
    }

    @SuppressWarnings("unlikely-arg-type")
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Comparing exact classes instead of using instanceof means an instance of a subclass
        // never equals a base instance, which keeps equals symmetric.
        if (!(getClass().equals(obj.getClass()))) {
            return false;
        }

        NanaoChromaticity other = (NanaoChromaticity) obj;

        if (!other.getX().equals(getX())) {
            return false;
        }

        if (!other.getY().equals(getY())) {
            return false;
        }

        return true;

    }

    /**
     * @return the x
     */
    public final Word getX() {
        return x;
    }

    /**
     * @return the y
     */
    public final Word getY() {
        return y;
    }

    @Override
    public final int hashCode() {
        final int prime = 7;
        int result = 1;
        // The x and y hashes are added, so swapped coordinates hash alike. Equal objects still get
        // equal hashes. Example: hashes 3 and 5 give 7*1+3+5 = 15.
        result = prime * result + ((getX() == null) ? 0 : getX().hashCode()) + ((getY() == null) ? 0 : getY().hashCode());
        return result;
    }
}
