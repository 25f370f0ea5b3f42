/*
 * Functional interface for writing a value with a caller-chosen context. writeValue is a variant
 * that logs an IOException at info level instead of throwing it, and Write fixes the context to
 * Void, passing null.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;

@FunctionalInterface
public interface Writer<TYPE, CONTEXT> {

    @FunctionalInterface
    public static interface Write<TYPE> extends Writer<TYPE, Void> {

        public default void write(final TYPE value) throws IOException {
            write(null, value);
        }

        public default void writeValue(final TYPE value) {
            writeValue(null, value);
        }

    }

    public void write(CONTEXT context, TYPE value) throws IOException;

    public default void writeValue(final CONTEXT context, final TYPE value) {
        try {
            write(context, value);
        } catch (final IOException exception) {
            LogHelper.info(this, "Cannot write: %s", exception.getMessage());
        }
    }

}
