/*
 * Lists luminance correction flags for LUTs 0 to 4 plus a register flag. getBitInfoList builds a
 * new list on each call that maps LUT n to bit n and REGISTER_ENABLED to bit 7, so bits 5 and 6
 * have no entry.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.monitor.api.BitInfo;

import java.util.ArrayList;
import java.util.List;

public enum LaDisLutLuminanceCorrectionState {

    LUT_0_LUMINANCE_CORRECTION_ENABLED,

    LUT_1_LUMINANCE_CORRECTION_ENABLED,

    LUT_2_LUMINANCE_CORRECTION_ENABLED,

    LUT_3_LUMINANCE_CORRECTION_ENABLED,

    LUT_4_LUMINANCE_CORRECTION_ENABLED,

    REGISTER_ENABLED;

    public static final List<BitInfo> getBitInfoList() {
        final List<BitInfo> bitInfos = new ArrayList<BitInfo>();
        bitInfos.add(new BitInfo(0, LUT_0_LUMINANCE_CORRECTION_ENABLED));
        bitInfos.add(new BitInfo(1, LUT_1_LUMINANCE_CORRECTION_ENABLED));
        bitInfos.add(new BitInfo(2, LUT_2_LUMINANCE_CORRECTION_ENABLED));
        bitInfos.add(new BitInfo(3, LUT_3_LUMINANCE_CORRECTION_ENABLED));
        bitInfos.add(new BitInfo(4, LUT_4_LUMINANCE_CORRECTION_ENABLED));
        bitInfos.add(new BitInfo(7, REGISTER_ENABLED));
        return bitInfos;
    }
}
