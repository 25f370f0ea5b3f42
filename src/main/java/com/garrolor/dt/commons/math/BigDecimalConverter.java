package com.garrolor.dt.commons.math;

/**
 * Converts objects into a {@code BigDecimal}.
 */
public interface BigDecimalConverter<T> {

    /**
     * Converts the given object into a {@code BigDecimal}.
     *
     * @return a {@code BigDecimal} representing the given object.
     */
    BigDecimal toBigDecimal(T object);
}
