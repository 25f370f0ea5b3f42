package com.garrolor.dt.commons.color;

import com.garrolor.dt.commons.logging.LogHelper;

/**
 * Supported ColorDepths.
 *
 */
public enum ColorDepth {

    /**
     * 10 Bit, lower 2 bit = Blue[1:0]
     */
    _10BIT_B1B0(10, "10 Bit"),

    /**
     * 10 Bit, lower 2 bit = Blue[5:4]
     */
    _10BIT_B5B4(10, "10 Bit"),

    /**
     * 10 Bit (RED[0], GREEN[7:0], BLUE[0])
     */
    _10BIT_R0B0(10, "10 Bit"),

    /**
     * 10 Bit to store all pixel values equally into each color value (int_rgb[i] = (input_10bit[i] / 4)
     */
    _10BIT_MODE5(10, "10 Bit"),

    /**
     * 8 Bit
     */
    _8BIT(8, "8 Bit");

    /**
     * intValue is the bit count a value is scaled to before encoding. name is what fromName
     * matches, and all four 10-bit constants share "10 Bit".
     */
    private ColorDepth(Integer intValue, String name) {
        this.intValue = intValue;
        this.name = name;
    }

    /**
     * Returns the first constant in declaration order whose name matches, so "10 Bit" always
     * yields _10BIT_B1B0. Reordering the constants changes that result.
     */
    public static ColorDepth fromName(String name) {
        for (ColorDepth colorDepth : ColorDepth.values()) {
            if (colorDepth.getName().equals(name)) {
                return colorDepth;
            }
        }
        // An unknown or null name is logged and returns null, so callers must check for null.
        LogHelper.warn(ColorDepth.class, "Invalid color depth name: %s", name);
        return null;
    }

    private Integer intValue;
    private String name;

    public Integer getIntValue() {
        return intValue;
    }

    public String getName() {
        return name;
    }

}
