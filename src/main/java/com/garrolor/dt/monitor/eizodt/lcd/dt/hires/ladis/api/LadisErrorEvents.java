/*
 * Names the LaDis error conditions and gives each one its bit in the monitor's error-event word. A
 * bit register can then turn a raw value into a set of events. The declaration order of the
 * constants does not match the bit order, so only getBitInfoList defines which bit means what.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.monitor.api.BitInfo;

import java.util.ArrayList;
import java.util.List;

public enum LadisErrorEvents {
  BACKLIGHT_LOOP_1_FAILED,
  BACKLIGHT_LOOP_2_FAILED,
  BACKLIGHT_SENSOR_1_FAILED,
  BACKLIGHT_SENSOR_2_FAILED,
  DVI_1_INVALID_VIDEOSIGNAL,
  DVI_1_SIGNAL_MISSING,
  DVI_2_INVALID_VIDEOSIGNAL,
  DVI_2_SIGNAL_MISSING,
  FAN_1_FAILED,
  FAN_2_FAILED,
  FAN_3_FAILED,
  FAN_4_FAILED,
  FAN_5_FAILED,

  OVERTEMPERATURE_1,
  OVERTEMPERATURE_2,
  POWER_SUPPLY_1_FAILED,
  POWER_SUPPLY_2_FAILED,
  FAN_CONTROL_FAILED,
  REGULATION_MAX;

  /**
   * all available {@link BitInfo Bit Informations} for {@link LadisErrorEvents}.
   */
  public static final List<BitInfo> getBitInfoList() {
    // A new list is built on each call, and each of the 19 constants appears exactly once, on bits
    // 0 through 18.
    List<BitInfo> bitInfos = new ArrayList<BitInfo>();
    // With one bit per event, a raw value of 0x2005 has the bits for POWER_SUPPLY_1_FAILED,
    // OVERTEMPERATURE_1 and DVI_1_SIGNAL_MISSING set.
    bitInfos.add(new BitInfo(0x0001, LadisErrorEvents.POWER_SUPPLY_1_FAILED));
    bitInfos.add(new BitInfo(0x0002, LadisErrorEvents.POWER_SUPPLY_2_FAILED));
    bitInfos.add(new BitInfo(0x0004, LadisErrorEvents.OVERTEMPERATURE_1));
    bitInfos.add(new BitInfo(0x0008, LadisErrorEvents.OVERTEMPERATURE_2));
    bitInfos.add(new BitInfo(0x0010, LadisErrorEvents.BACKLIGHT_LOOP_1_FAILED));
    bitInfos.add(new BitInfo(0x0020, LadisErrorEvents.BACKLIGHT_LOOP_2_FAILED));
    bitInfos.add(new BitInfo(0x0040, LadisErrorEvents.REGULATION_MAX));
    bitInfos.add(new BitInfo(0x0080, LadisErrorEvents.BACKLIGHT_SENSOR_1_FAILED));

    bitInfos.add(new BitInfo(0x0100, LadisErrorEvents.FAN_1_FAILED));
    bitInfos.add(new BitInfo(0x0200, LadisErrorEvents.FAN_2_FAILED));
    bitInfos.add(new BitInfo(0x0400, LadisErrorEvents.FAN_3_FAILED));
    bitInfos.add(new BitInfo(0x0800, LadisErrorEvents.FAN_4_FAILED));
    bitInfos.add(new BitInfo(0x1000, LadisErrorEvents.FAN_5_FAILED));

    bitInfos.add(new BitInfo(0x2000, LadisErrorEvents.DVI_1_SIGNAL_MISSING));
    bitInfos.add(new BitInfo(0x4000, LadisErrorEvents.DVI_2_SIGNAL_MISSING));
    bitInfos.add(new BitInfo(0x8000, LadisErrorEvents.BACKLIGHT_SENSOR_2_FAILED));

    // The masks from here on lie above 0xFFFF, so the error word needs more than two bytes.
    bitInfos.add(new BitInfo(0x10000, LadisErrorEvents.DVI_1_INVALID_VIDEOSIGNAL));
    bitInfos.add(new BitInfo(0x20000, LadisErrorEvents.DVI_2_INVALID_VIDEOSIGNAL));
    bitInfos.add(new BitInfo(0x40000, LadisErrorEvents.FAN_CONTROL_FAILED));

    return bitInfos;
  }
}
