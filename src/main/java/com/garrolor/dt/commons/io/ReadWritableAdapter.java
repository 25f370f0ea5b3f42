/*
 * Base ReadWritable whose read and write both throw UnsupportedOperationException, so a subclass
 * overrides only the operations it supports.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;

public class ReadWritableAdapter<TYPE, CONTEXT> implements ReadWritable<TYPE, CONTEXT> {
    @Override
    public TYPE read(CONTEXT context) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(CONTEXT context, TYPE value) throws IOException, IllegalArgumentException {
        throw new UnsupportedOperationException();
    }
}
