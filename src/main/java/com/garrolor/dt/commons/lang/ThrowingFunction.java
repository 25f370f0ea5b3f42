/*
 * Maps one value to a result and may throw IOException.
 */
package com.garrolor.dt.commons.lang;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingFunction<T, R> {

	R apply(T t) throws IOException;

}
