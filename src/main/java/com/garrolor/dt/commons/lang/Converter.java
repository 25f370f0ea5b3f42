/*
 * Single-method conversion from one type to another that may throw any exception.
 */
package com.garrolor.dt.commons.lang;

@FunctionalInterface
public interface Converter<ORIGINAL, NEW> {

    NEW convert(ORIGINAL original) throws Exception;

}
