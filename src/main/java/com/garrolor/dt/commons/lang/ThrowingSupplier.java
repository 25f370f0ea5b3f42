/*
 * Produces a value without any input and may throw IOException.
 */
package com.garrolor.dt.commons.lang;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingSupplier<R> {

	R get() throws IOException;

}
