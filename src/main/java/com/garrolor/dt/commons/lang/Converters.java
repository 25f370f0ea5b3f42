/*
 * Helpers that chain two converters or turn one direction of a codec into a converter.
 */
package com.garrolor.dt.commons.lang;

public final class Converters {

    private Converters() {
    }

    public static <A, B, C> Converter<A, C> concat(final Converter<A, B> first, final Converter<B, C> second) {
        // A missing stage yields null rather than a converter, so callers must check the result
        // before using it.
        if (first == null || second == null) {
            return null;
        }

        return new Converter<A, C>() {
            @Override
            public C convert(final A originalValue) throws Exception {
                // The output of first feeds second, so parsing "3" and then doubling gives 6.
                return second.convert(first.convert(originalValue));
            }
        };
    }

    public static final <A, B> Converter<A, B> fromDecoder(final Codec<B, A> decoder) {
        return new Converter<A, B>() {
            @Override
            public B convert(final A value) throws Exception {
                return decoder.decode(value);
            }
        };
    }

    public static final <A, B> Converter<A, B> fromEncoder(final Codec<A, B> encoder) {
        return new Converter<A, B>() {
            @Override
            public B convert(final A value) throws Exception {
                return encoder.encode(value);
            }
        };
    }

}
