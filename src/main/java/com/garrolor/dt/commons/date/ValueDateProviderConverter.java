package com.garrolor.dt.commons.date;

/**
 * Interface: {@link Object}
 * Converter interface for converting objects (type <code>T</code> to value
 * date providers (extending {@link Number}).
 *
 * @param <T> the object's type to be converted.
 * @param <N> the extending {@link Number} type of the value of the
 *             {@link ValueDateProvider}.
 */
public interface ValueDateProviderConverter<T, N extends Number>
     extends DateProviderConverter<T> {
    /**
     * Converts the given object to an object having a value.
     *
     * @param object the object having the value.
     *
     * @return A value date provider that returns the value of the passed
     * in object.
     */
    @Override
    ValueDateProvider<N> convert(T object);
}
