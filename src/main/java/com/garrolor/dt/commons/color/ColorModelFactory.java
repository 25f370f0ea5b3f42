package com.garrolor.dt.commons.color;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @noinspection UtilityClass
 */
public final class ColorModelFactory {

    private static Map<Integer, Map<Integer, ColorModel>> instanceMap = new HashMap<Integer, Map<Integer, ColorModel>>();

    /**
     * Hide constructor, utility class.
     */
    private ColorModelFactory() {
    }

    /**
     * Encodes a digital color value of an arbitrary length in an arbitrary RGB-Output-Matrix.
     * @param inValue digital color value
     * @param inputBitDepth input bit depth
     * @param outputBitDepth output bit counter format
     * @return color object
     */
    public static final Color getColor(long inValue, int inputBitDepth, final ColorDepth outputBitDepth) {
        // For example, 10-bit input 513 with _10BIT_B1B0 gives Color(128, 128, 129).
        final int[] rgb = encodeDigitalValue(inValue, inputBitDepth, outputBitDepth);
        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Get ColorModel.
     * @param inputBitDepth  inputBitDepth
     * @param outputBitEncoding outputBitEncoding
     * @return new IndexColorModel
     */
    public static ColorModel getInstance(final int inputBitDepth, final ColorDepth outputBitEncoding) {
        if (!instanceMap.containsKey(inputBitDepth)) {
            instanceMap.put(inputBitDepth, new HashMap<Integer, ColorModel>());
        }
        if (!instanceMap.get(inputBitDepth).containsKey(outputBitEncoding)) {
            // compute number of colors
            final int size = (int) Math.pow(2, inputBitDepth);
            // color arrays
            byte[] r = new byte[size];
            byte[] g = new byte[size];
            byte[] b = new byte[size];
            // get digital values for each color value
            for (int inValue = 0; inValue < size; inValue++) {
                // There is one table entry per possible input value, so a 10-bit input builds 1024
                // entries. IndexColorModel accepts bit depths 1 to 16 only.
                final int[] rgb = encodeDigitalValue(inValue, inputBitDepth, outputBitEncoding);
                // The casts keep the low 8 bits. IndexColorModel reads the bytes back as unsigned
                // 0..255.
                r[inValue] = (byte) rgb[0];
                g[inValue] = (byte) rgb[1];
                b[inValue] = (byte) rgb[2];
            }
            instanceMap.get(inputBitDepth).put(outputBitEncoding.getIntValue(), new IndexColorModel(inputBitDepth, size, r, g, b));
        }
        return instanceMap.get(inputBitDepth).get(outputBitEncoding.getIntValue());
    }

    /**
     * Encode a digital value into a RGB color value based on a certain encoding.
     * @param inValue input digital value
     * @param inputBitDepth number of valid bits
     * @param outputBitEncoding RGB encoding
     * @return rgb array
     */
    protected static final int[] encodeDigitalValue(long inValue, int inputBitDepth, final ColorDepth outputBitEncoding) {
        // Every 10-bit encoding first scales to 0..1023 and then splits that value into 8-bit
        // channels. _8BIT scales to 0..255 and writes it as gray.
        final int outValue = (int) convertBitDepth(inValue, inputBitDepth, outputBitEncoding.getIntValue());
        switch (outputBitEncoding) {
        case _10BIT_B5B4: {
            return ColorModelFactory.getB5B4(outValue);
        }
        case _10BIT_B1B0: {
            return ColorModelFactory.getB1B0(outValue);
        }
        case _8BIT: {
            assert (outValue >= 0) && (outValue <= 0xFF);
            return new int[] { outValue, outValue, outValue };
        }
        case _10BIT_R0B0: {
            return ColorModelFactory.getR0B0(outValue);
        }
        case _10BIT_MODE5: {
            return ColorModelFactory.getMode5(outValue);
        }
        default: {
            throw new IllegalArgumentException("Invalid outputBitEncoding");
        }
        }
    }

    /**
     * Returns a 10 bit pixel matrix with the following layout: (R7..R2, R7..R2,
     * R7..R2) The red, green and blue spectrum of 8 bit value is fully
     * distributed to 10 bits. Eight bits by eight bits, the color spectrum
     * travers through the 10 bit pixel matrix more quickly. This gives the
     * impression of less bit-depth, because only every 4th color is used.
     *
     * @param v table value
     * @return RGB array
     */
    private static int[] getMode5(final int v) {
        // Drops the two low bits and writes the rest as gray, so 1023 gives (255,255,255), 4 gives
        // (1,1,1), and 0..3 are all black.
        final int[] buff = new int[3];
        final int b = v >> 2;
        buff[0] = b;
        buff[1] = b;
        buff[2] = b;
        return buff;
    }

    /**
     * Scales inValue between bit depths. q is the ratio of value ranges; 8 to 10 bit gives maxIn
     * 256, maxOut 1023 and q = 4.
     */
    private static long convertBitDepth(long inValue, final int inputBitDepth, final int outputBitDepth) {
        boolean compatibilityMode = true;

        // calculate max possible value of input
        final long maxIn = (int) Math.pow(2, inputBitDepth);

        // calculate diff between the binary digits
        final int diff = inputBitDepth - outputBitDepth;

        // calculate max possible value of output
        final long maxOut = (int) Math.pow(2, outputBitDepth) - 1;

        // calculate the corrected quotient between max values (dumping error)
        double q = (double)(maxOut+1) / maxIn;

        // Widening adds inValue / (maxIn / q) so the top input reaches the top output: 255 becomes
        // 1020 + 3.98, giving 1023; 128 becomes 514; 0 stays 0. Otherwise the low bits are shifted
        // out and the result clamped, so 10 to 8 bit maps 1023 to 255, and equal depths return the
        // value unchanged.
        if (diff < 0) {
            // multiplication to expand the value, plus a correction that spreads the rounding error
            return (long) (((double) inValue * q) + ((double)inValue / (maxIn / q) ) );
        } else {
            // shift right the bits so it fits
            return Math.min(inValue >> diff, maxOut);
        }
    }

    /**
     * Stores the upper 8 bits of the 10 bit value in all components and the lower 2 bits in the blue bits 1..0.
     */
    private static int[] getB1B0(int val) {
        // Blue bits 1..0 are replaced by the input's low two bits, for example 513 gives (128,
        // 128, 129).
        final int buff[] = new int[3];
        final int b7b2 = val >> 2;
        final int b1b0 = val & 0x3;
        buff[0] = b7b2;
        buff[1] = b7b2;
        buff[2] = (b7b2 & 0xFC) | b1b0;
        return buff;
    }

    /**
     * Returns RGB where the lower 2 bits of the 10 bit value are stored in the blue bits 5..4 and not in the green
     * component of the RGB.
     * @param val value
     * @return int array to be used for rendering a color
     */
    public static int[] getB5B4(int val) {
        // Blue bits 5..4 are overwritten, so blue can differ from red and green by up to 48. For
        // example, 513 gives blue (128 & 0xCF) | 16 = 144.
        final int buff[] = new int[3];
        final int b7b2 = val >> 2;
        final int b1b0 = val & 0x3;
        buff[0] = b7b2;
        buff[1] = b7b2;
        buff[2] = (b7b2 & 0xCF) | (b1b0<<4);
        return buff;
    }

    /**
     * Returns a 10 bit pixel matrix with the following layout: (R7..R2R0,
     * R7..R2, R7..R2B0). The red and blue spectrum of 8 bits value is
     * distributed to the upper 8 bit of the 10 bit value. The lowest bits
     * (R0B0) in deliver a color value with the size of 1 out of 4 of the
     * highest bits.
     */
    private static int[] getR0B0(int val) {
        // Input bit 1 replaces red bit 0 and input bit 0 replaces blue bit 0, while green keeps
        // the plain upper 8 bits. So 513 gives (128,128,129) and 514 gives (129,128,128).
        final int buff[] = new int[3];
        final int b7b2 = val >> 2;
        // Shift binds tighter than &, so this reads as (val >> 1) & 1.
        final int b1 = val >> 1 & 0x1;
        final int b0 = val & 0x1;
        buff[0] = (b7b2 & 0xFE) | b1;
        buff[1] = b7b2;
        buff[2] = (b7b2 & 0xFE) | b0;
        return buff;
    }

}
