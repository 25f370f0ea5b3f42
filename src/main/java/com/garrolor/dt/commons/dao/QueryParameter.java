/*
 * An immutable holder passed as varargs to the DAO queries; the name must match a placeholder in
 * the query string.
 */
package com.garrolor.dt.commons.dao;

/**
 * A named parameter of an EJB QL query (<code>:name</code> in the query string) and the value bound to it.
 */
public final class QueryParameter {
    private final String name;
    private final Object value;

    public QueryParameter(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives e.g. hostName=ws01; a null value prints as null.
        return name + "=" + value;
    }
}
