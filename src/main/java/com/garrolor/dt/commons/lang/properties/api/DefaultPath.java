/*
 * Holds a fixed sequence of path elements, given as varargs, and returns that same array from
 * getElements.
 */
package com.garrolor.dt.commons.lang.properties.api;

public class DefaultPath implements Path {

    private final String[] pathElements;

    public DefaultPath(String... pathElements) {
        super();
        this.pathElements = pathElements;
    }

    @Override
    public final String[] getElements() {
        return pathElements;
    }
}
