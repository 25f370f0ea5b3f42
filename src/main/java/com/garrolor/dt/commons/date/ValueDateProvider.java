package com.garrolor.dt.commons.date;

/**
 * Interface: {@link Object}
 * Allows to provide a {@link Date} with a value of a specific number type.
 *
 * @param <T> the type extending {@link Number} of the value date provider.
 */
public interface ValueDateProvider<T extends Number> extends DateProvider {
    /**
     * Returns the value represented by this object.
     *
     * @return the represented value.
     */
    Number getValue();
}
