package com.garrolor.dt.commons.lang;

/**
 * Types that can be represented by a single int value.
 */
public interface Valueable {

    /**
     * Returns the integer value for this object.
     *
     * @return the integer value for this object.
     */
    public abstract int getValue();
}
