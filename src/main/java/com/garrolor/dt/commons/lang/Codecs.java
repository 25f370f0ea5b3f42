/*
 * Factory methods for Codec instances: a shared identity codec, composition and inversion of
 * codecs, and String conversions for numbers, booleans, files, network addresses, URLs, rectangles
 * and colors. Most are built on AbstractCodec, so null passes through unchanged in both
 * directions. The String codecs are declared from String to the typed value, so encode parses the
 * string and decode formats the value back. The color codec is declared the other way round.
 */
package com.garrolor.dt.commons.lang;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Codecs {

    private static final Converter<Object, Object> IDENTITY_CONVERTER = new Converter<Object, Object>() {
        @Override
        public final Object convert(final Object originalValue) {
            return originalValue;
        }
    };

    /**
     * One instance serves every type: generics are erased at run time, so identityCodec and
     * identityConverter can cast it to any T without a check failing.
     */
    private static final Codec<Object, Object> IDENTITY_CODEC = createCodec(IDENTITY_CONVERTER, IDENTITY_CONVERTER);

    private Codecs() {
    }

    public static <T, U, X> Codec<T, U> concatenation(final Codec<T, X> codec1, final Codec<X, U> codec2) {
        return new AbstractCodec<T, U>() {
            @Override
            protected T doDecode(final U value) throws Exception {
                // Decoding undoes encoding in reverse order: encode runs codec1 and then codec2,
                // so decode must run codec2 first.
                return codec1.decode(codec2.decode(value));
            }

            @Override
            protected U doEncode(final T value) throws Exception {
                return codec2.encode(codec1.encode(value));
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static <T> Codec<T, T> identityCodec() {
        return (Codec<T, T>) IDENTITY_CODEC;
    }

    @SuppressWarnings("unchecked")
    public static <T> Converter<T, T> identityConverter() {
        return (Converter<T, T>) IDENTITY_CONVERTER;
    }

    /**
     * The result's decode is the wrapped codec's encode and vice versa, with no null handling of
     * its own.
     */
    public static <A, B> Codec<B, A> invers(final Codec<A, B> codec) {
        return new Codec<B, A>() {
            @Override
            public B decode(final A value) throws Exception {
                return codec.encode(value);
            }

            @Override
            public A encode(final B value) throws Exception {
                return codec.decode(value);
            }
        };
    }

    public static Codec<String, Boolean> stringBooleanCodec() {
        return new AbstractCodec<String, Boolean>() {
            @Override
            protected String doDecode(final Boolean value) {
                return value.toString();
            }

            @Override
            protected Boolean doEncode(final String value) {
                // Boolean.valueOf returns true only for "true" in any letter case. Any other
                // string, including "yes", gives false.
                return Boolean.valueOf(value);
            }
        };
    }

    public static Codec<String, Double> stringDoubleCodec() {
        return new AbstractCodec<String, Double>() {
            @Override
            protected String doDecode(final Double value) {
                return value.toString();
            }

            @Override
            protected Double doEncode(final String value) {
                return Double.valueOf(value);
            }
        };
    }

    public static Codec<String, File> stringFileCodec() {
        return new AbstractCodec<String, File>() {
            @Override
            protected String doDecode(final File value) throws IOException {
                // getCanonicalPath resolves relative paths and "." and ".." segments, so decoding
                // new File("a/../b") returns the absolute path of b under the working directory.
                // It may throw IOException.
                return value.getCanonicalPath();
            }

            @Override
            protected File doEncode(final String value) {
                return new File(value);
            }
        };
    }

    public static Codec<String, Float> stringFloatCodec() {
        return new AbstractCodec<String, Float>() {
            @Override
            protected String doDecode(final Float value) {
                return value.toString();
            }

            @Override
            protected Float doEncode(final String value) {
                return Float.valueOf(value);
            }
        };
    }

    public static Codec<String, InetAddress> stringInetAddressCodec() {
        return new AbstractCodec<String, InetAddress>() {
            @Override
            protected String doDecode(final InetAddress value) {
                return value.getHostAddress();
            }

            @Override
            protected InetAddress doEncode(final String value) throws UnknownHostException {
                // For a host name rather than a literal address this performs a name lookup, which
                // can block and throws UnknownHostException when it fails.
                return InetAddress.getByName(value);
            }
        };
    }

    public static Codec<String, Integer> stringIntegerCodec() {
        return new AbstractCodec<String, Integer>() {
            @Override
            protected String doDecode(final Integer value) {
                return value.toString();
            }

            @Override
            protected Integer doEncode(final String value) {
                // Integer.decode accepts hex and octal prefixes: "0x10" and "#10" give 16, and
                // "010" gives 8.
                return Integer.decode(value);
            }
        };
    }

    public static Codec<String, Rectangle> stringRectangleCodec() {
        // Matches four unsigned decimal groups in square brackets with optional whitespace, such
        // as " [ 1, 2, 30, 40 ] ". A minus sign does not match.
        final Pattern pattern = Pattern.compile("\\s*\\["
                + "\\s*(\\d+)\\s*,"
                + "\\s*(\\d+)\\s*,"
                + "\\s*(\\d+)\\s*,"
                + "\\s*(\\d+)\\s*"
                + "\\]\\s*");

        return new AbstractCodec<String, Rectangle>() {
            @Override
            protected String doDecode(final Rectangle value) {
                return String.format("[%d,%d,%d,%d]", value.x, value.y, value.width, value.height);
            }

            @Override
            protected Rectangle doEncode(final String value) {
                final Matcher matcher = pattern.matcher(value);
                // A string that does not match the pattern throws NumberFormatException, the same
                // type that Integer.decode throws.
                if (!matcher.matches()) {
                    throw new NumberFormatException(value);
                }

                // The groups go through Integer.decode, so a leading zero makes a group octal:
                // "[010,0,0,0]" has x = 8, and "09" fails.
                return new Rectangle(Integer.decode(matcher.group(1)),
                        Integer.decode(matcher.group(2)),
                        Integer.decode(matcher.group(3)),
                        Integer.decode(matcher.group(4)));
            }
        };
    }

    public static Codec<String, Short> stringShortCodec() {
        return new AbstractCodec<String, Short>() {
            @Override
            protected String doDecode(final Short value) {
                return value.toString();
            }

            @Override
            protected Short doEncode(final String value) {
                // Short.decode fails with NumberFormatException for values outside -32768..32767.
                return Short.decode(value);
            }
        };
    }

    public static Codec<String, URL> stringURLCodec() {
        return new AbstractCodec<String, URL>() {
            @Override
            protected String doDecode(final URL value) {
                return value.toExternalForm();
            }

            @Override
            protected URL doEncode(final String value) throws MalformedURLException {
                return new URL(value);
            }
        };
    }

    /**
     * Unlike the codecs built on AbstractCodec, this one passes null on to the converters.
     */
    private static final <A, B> Codec<A, B> createCodec(final Converter<A, B> encoder, final Converter<B, A> decoder) {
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

    public static final Codec<Color, String> createColorHexStringCodec() {
        return new AbstractCodec<Color, String>() {
            @Override
            protected Color doDecode(final String colorHexString) {
                int beginIndex;

                // Prefix handling: "0x" or "0X" skips two characters and "#" skips one. A trailing
                // "h" is stripped only when no prefix was found.
                if (colorHexString.startsWith("0x") || colorHexString.startsWith("0X")) {
                    beginIndex = 2;
                } else {
                    if (colorHexString.startsWith("#")) {
                        beginIndex = 1;
                    } else {
                        beginIndex = 0;
                    }
                }

                final int endIndex;
                if (beginIndex == 0 && colorHexString.endsWith("h")) {
                    endIndex = colorHexString.length() - 1;
                } else {
                    endIndex = colorHexString.length();
                }

                final String string = colorHexString.substring(beginIndex, endIndex);
                final Long value = Long.parseLong(string, 16);

                // More than six hex digits means an alpha byte is present: "#80FF0000" gives alpha
                // 0x80, while "FF0000h" has six digits and yields an opaque color.
                return new Color(value.intValue(), string.length() > "RRGGBB".length());
            }

            @Override
            protected String doEncode(final Color color) {
                // Always writes eight digits including alpha, so opaque red becomes "#FFFF0000",
                // which decodes back with alpha 255.
                return String.format("#%08X", color.getRGB());
            }
        };
    }

}
