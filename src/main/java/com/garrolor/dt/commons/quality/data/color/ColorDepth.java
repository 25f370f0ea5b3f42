package com.garrolor.dt.commons.quality.data.color;

import com.garrolor.dt.commons.logging.LogHelper;

public enum ColorDepth {

    /**
     * Four constants share the bit count 10, so getIntValue() alone does not tell them apart.
     */
    _10BIT_B1B0(10, "10 Bit B1B0"),
    _10BIT_B5B4(10, "10 Bit B5B4"),
    _10BIT_MODE5(10, "10 Bit Mode5"),
    _10BIT_R0B0(10, "10 Bit R0B0"),
    _8BIT(8, "8 Bit");

    /**
     * Returns the Color Depth that equals the given string name.
     *
     * @param name the string name to be searched.
     * @return the color depth object or null, if the name value is not found.
     */
    public static ColorDepth fromName(String name) {
        for (ColorDepth colorDepth : values()) {
            // Matches the display name such as "10 Bit B1B0", not the constant name, and is
            // case-sensitive; a null name never matches.
            if (colorDepth.getName().equals(name)) {
                return colorDepth;
            }
        }
        // Unknown names are logged and return null instead of throwing.
        LogHelper.warn(ColorDepth.class, "Invalid color depth name: %s", name);
        return null;
    }

    private int intValue;

    private String name;

    ColorDepth(int intValue, String name) {
        this.intValue = intValue;
        this.name = name;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getName() {
        return name;
    }

}
