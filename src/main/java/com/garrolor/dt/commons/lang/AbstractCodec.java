/*
 * Base codec that returns null for a null input in either direction, so subclasses' doEncode and
 * doDecode are only ever called with non-null values.
 */
package com.garrolor.dt.commons.lang;

public abstract class AbstractCodec<A, B> implements Codec<A, B> {

    protected AbstractCodec() {
    }

    @Override
    public final B encode(final A value) throws Exception {
        return value == null ? null : doEncode(value);
    }

    @Override
    public final A decode(final B value) throws Exception {
        return value == null ? null : doDecode(value);
    }

    protected abstract B doEncode(A value) throws Exception;

    protected abstract A doDecode(B value) throws Exception;

}
