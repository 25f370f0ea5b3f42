/*
 * Lists hardware status flags and pairs each one with its bit position, 0 to 8, in a status value.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.monitor.api.BitInfo;

import java.util.ArrayList;
import java.util.List;

public enum HardwareStatus
{
    BACKLIGHT_VALUE_REACHED, FPGA_CONGIG_OK, FPGAS_OK, HW_INIT_COMPLETED, PANEL_ON, SELFTEST_OK, TEMPERATURE_NORMAL, VIDEOSIGNAL_VALID, WORKSPACE_INIT_OK;

    /**
     * Builds a new list on each call. Bit order differs from declaration order: bit 0 is
     * SELFTEST_OK and bit 8 is BACKLIGHT_VALUE_REACHED.
     */
    public static final List<BitInfo> getBitInfoList()
    {
        final List<BitInfo> bitInfos = new ArrayList<BitInfo>();
        bitInfos.add(new BitInfo(0, SELFTEST_OK));
        bitInfos.add(new BitInfo(1, WORKSPACE_INIT_OK));
        bitInfos.add(new BitInfo(2, FPGA_CONGIG_OK));
        bitInfos.add(new BitInfo(3, FPGAS_OK));
        bitInfos.add(new BitInfo(4, HW_INIT_COMPLETED));
        bitInfos.add(new BitInfo(5, TEMPERATURE_NORMAL));
        bitInfos.add(new BitInfo(6, PANEL_ON));
        bitInfos.add(new BitInfo(7, VIDEOSIGNAL_VALID));
        bitInfos.add(new BitInfo(8, BACKLIGHT_VALUE_REACHED));
        return bitInfos;
    }
}
