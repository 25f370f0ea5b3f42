/*
 * Two-way conversion between A and B, where encode maps A to B and decode maps B back. The static
 * factories build codecs from Converter lambdas.
 */
package com.garrolor.dt.commons.lang;

public interface Codec<A, B> {

    public static <A, B> Codec<A, B> decoder(final Converter<B, A> decoder) {
        return new Codec<A, B>() {
            @Override
            public A decode(final B value) throws Exception {
                return decoder.convert(value);
            }

            @Override
            public B encode(final A value) {
                // A decoder-only codec rejects encoding with UnsupportedOperationException instead
                // of returning a value.
                throw new UnsupportedOperationException();
            }
        };
    }

    public static <A, B> Codec<A, B> of(final Converter<B, A> decoder, final Converter<A, B> encoder) {
        return new Codec<A, B>() {
            @Override
            public A decode(final B value) throws Exception {
                return decoder.convert(value);
            }

            @Override
            public B encode(final A value) throws Exception {
                return encoder.convert(value);
            }
        };
    }

    public A decode(final B value) throws Exception;

    public B encode(final A value) throws Exception;

    public default Codec<B, A> invers() {
        // Swaps directions through method references to this instance: the result's decode calls
        // this encode, and its encode calls this decode.
        return of(this::encode, this::decode);
    }

}
