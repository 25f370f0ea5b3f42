/*
 * Action taking a two-dimensional Word array that may throw IOException.
 */
package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.math.Word;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingConsumer<T> {

	void accept(Word[][] t) throws IOException;

}
