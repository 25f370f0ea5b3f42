package com.garrolor.dt.commons.date;

/**
 * Interface: {@link Object}
 * Converter interface for converting objects (type <code>T</code> to date
 * providers.
 *
 * @param <T> the type of the object that should be converted.
 */
public interface DateProviderConverter<T> {
    /**
     * Converts the given object to an object having a date.
     *
     * @param object the object having the date.
     *
     * @return A {@link DateProvider} that returns the date of the passed
     * in object.
     */
    DateProvider convert(T object);
}
