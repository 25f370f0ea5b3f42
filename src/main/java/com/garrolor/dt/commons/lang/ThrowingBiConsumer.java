/*
 * Two-argument action like BiConsumer whose accept may throw IOException.
 */
package com.garrolor.dt.commons.lang;

import java.io.IOException;

public interface ThrowingBiConsumer<T, U> {

	void accept(T t, U u) throws IOException;

}
