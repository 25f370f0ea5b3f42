package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.api.BitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Special internal Pixware Display capabilities.
 * These values are contained in a bitmask (bit positions are defined by {@link #getBitInfoList()}).
 */
public enum DisplayCapability {

    GAMMA_3x65_WORDS,           // LUTx program datapackage is 6*65 instead of 3*65 words

    HAS_ADC_X98023,

    HAS_AMBIENT_LIGHT_SENSOR,       // Has an ALV sensor

    HAS_BACKLIGHT_SENSOR,       // Has a backlight sensor

    HAS_BACKLIGHT_SENSOR_4,     // Is the backlight sensor readable on LPMT 4

    HAS_BLACKLEVEL_CORRECTION_SUPPORT,

    HAS_BLUESCREEN,             // Has a bluescreen

    HAS_GAMMA_TABLES,               // Has a all Gammatables support (LUT0 to LUT16)

    HAS_VIDEO_INPUT,                // Display has a video input

    IS_COLOR,                       // Display is color enabled

    IS_GE_TYPE,                 // Is GE type. Sensor parameters are shown.

    IS_SE215,                   // Uses SE215 firmware

    IS_SE216,                   // Uses SE216 firmware

    SERIAL_TURBO_PROTOCOL,       // Is the turbo protocol implemented via serial connection

    ;

    /**
     * Builds a new list on each call mapping bit positions 0 to 13 to capabilities, each position
     * used once. Enum declaration order is unrelated to bit positions (GAMMA_3x65_WORDS is
     * declared first but sits at bit 5), so never derive a bit from ordinal().
     */
    public static final List<BitInfo> getBitInfoList() {

        List<BitInfo> bitInfos = new ArrayList<BitInfo>();

        bitInfos.add(new BitInfo(0, IS_COLOR));                 // Display is color enabled

        bitInfos.add(new BitInfo(1, HAS_VIDEO_INPUT));          // Display has a video input

        bitInfos.add(new BitInfo(2, HAS_AMBIENT_LIGHT_SENSOR)); // Has an ALV sensor

        bitInfos.add(new BitInfo(3, HAS_BLACKLEVEL_CORRECTION_SUPPORT));

        bitInfos.add(new BitInfo(4, HAS_GAMMA_TABLES));         // Has a all Gammatables support (LUT0 to LUT16)

        // LUTx program datapackage is 6*65 instead of 3*65 words
        bitInfos.add(new BitInfo(5, GAMMA_3x65_WORDS));

        bitInfos.add(new BitInfo(6, HAS_BACKLIGHT_SENSOR));  // Has a backlight sensor

        bitInfos.add(new BitInfo(7, HAS_BLUESCREEN));       // Has a bluescreen

        bitInfos.add(new BitInfo(8, IS_SE215));             // Uses SE215 firmware

        bitInfos.add(new BitInfo(9, IS_SE216));             // Uses SE216 firmware

        bitInfos.add(new BitInfo(10, IS_GE_TYPE));              // Is GE type. Sensor parameters are shown.

        bitInfos.add(new BitInfo(11, SERIAL_TURBO_PROTOCOL));   // Is the turbo protocol implemented via serial connection

        bitInfos.add(new BitInfo(12, HAS_BACKLIGHT_SENSOR_4)); // Is the backlight sensor readable on LPMT 4

        // Bit 13 is the highest position in use; a new capability needs its own unused position
        // here as well as an enum constant.
        bitInfos.add(new BitInfo(13, HAS_ADC_X98023));

        return bitInfos;
    }

}
