package com.garrolor.dt.commons.lang.properties.api;

/**
 * A <code>Path</code> is simply a collection of Strings (implemented by simply returning an array of elements).
 *
 */
public interface Path {

    /**
     * Implementations turn these into one key, for example "a.b" for Properties or "/a/b" for
     * Preferences.
     */
    String[] getElements();
}
