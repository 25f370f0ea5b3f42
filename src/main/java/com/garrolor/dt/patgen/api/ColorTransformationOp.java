package com.garrolor.dt.patgen.api;

import java.awt.image.LookupOp;
import java.awt.image.LookupTable;

/**
 * LookupOp whose table computes each pixel instead of indexing fixed arrays.
 */
public class ColorTransformationOp extends LookupOp {

    private static final class  ColorQuantifierLut extends LookupTable {
        private final float r;
        private final float g;
        private final float b;
        private final boolean invert;

        /**
         * Creates a Lookup table applying channel multipliers and color inversion.
         *
         * @param r red channel multiplier
         * @param g green channel multiplier
         * @param b blue channel multiplier
         * @param invert enable color inversion
         */
        protected ColorQuantifierLut(float r, float g, float b, boolean invert) {
            // Offset 0 and three components; lookupPixel reads and writes only indices 0 to 2.
            super(0, 3);
            this.r = r;
            this.g = g;
            this.b = b;
            this.invert = invert;
        }

        @Override
        public int[] lookupPixel(int[] src, int[] dest) {
            // Each channel is multiplied and truncated toward zero: 200 * 0.5f gives 100, 3 * 0.5f
            // gives 1.
            final int[] a = new int[]{(int) (src[0] * r), (int) (src[1] * g), (int) (src[2] * b)};
            for (int i = 0; i < a.length; i++) {
                a[i] = Math.max(0, Math.min(255, a[i]));
            }

            if (invert) {
                for (int i = 0; i < a.length; i++) {
                    // Inversion follows scaling and assumes 8-bit values: 200 with multiplier 0.5
                    // becomes 255 - 100 = 155.
                    a[i] = 255 - a[i];
                }
            }

            // A null dest means a new array is returned, as the LookupTable contract allows.
            if (dest == null) {
                return a;
            } else {
                System.arraycopy(a, 0, dest, 0, 3);
                return dest;
            }
        }
    }

    /**
     * Performs color correction by multiplying each color channel and
     * optionally inverting the colors.
     *
     * @param r red channel multiplier
     * @param g green channel multiplier
     * @param b blue channel multiplier
     * @param invert enable color inversion
     */
    public ColorTransformationOp(float r, float g, float b, boolean invert) {
        super(new ColorQuantifierLut(r, g, b, invert), null);
    }

}
