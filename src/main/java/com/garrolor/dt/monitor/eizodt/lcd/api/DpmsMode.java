package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.text.EnumFormatter;

/**
 * <p>
 * Encapsulates possible Dpms values.
 * </p>
 */
public enum DpmsMode {
 BACKLIGHT_DIMMED,
 BACKLIGHT_OFF;
 
 /**
  * The label id comes from EnumFormatter, so renaming a constant changes its label id.
  */
 public String getLabelId() {
  return EnumFormatter.instance().getMessageId(this);
 }
}
