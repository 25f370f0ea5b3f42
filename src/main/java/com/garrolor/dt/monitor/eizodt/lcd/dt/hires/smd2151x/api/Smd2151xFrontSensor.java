/*
 * Adapts the shared hi-res front sensor base to this model's window colour register and reports
 * fixed capabilities: one default sensitivity range and no LUT-dependent mode, whose setter has an
 * empty body. The five registers given to the constructor are passed to the base class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresFrontSensor;

public class Smd2151xFrontSensor extends AbstractHiresFrontSensor {

  public Smd2151xFrontSensor(NumberRegister sensorWindowValueRegister,
                             NumberRegister sensorWindowWidthRegister,
                             NumberRegister sensorValueLowRegister,
                             NumberRegister sensorValueRegister,
                             NumberRegister sensitivityRegister) {
    super(sensorWindowValueRegister, sensorWindowWidthRegister, sensorValueLowRegister, sensorValueRegister, sensitivityRegister);
  }

  @Override
  public final int getDefaultSensitivityRangeCount() {
    return 1;
  }

  @Override
  public final ColorValueMonochrome getWindowRgbValue() throws ResourceException {
    int value = getWindowValueRegister().getValue().intValue();
    // Only the lowest byte of the register is read as an 8-bit grey value; for example, a register
    // value of 0x123456 gives 0x56.
    return ColorValueMonochrome.createFrom8Bit(value & 0x000000FF);
  }

  @Override
  public final boolean isLutDependentModeAvailable() {
    return false;
  }

  @Override
  public final boolean isLutDependentModeEnabled() {
    return false;
  }

  @Override
  public final void setLutDependentModeEnabled(boolean flag) {
  }

  @Override
  public final void setWindowColorValue(ColorValue colorValue) throws ResourceException {
    // The colour is converted to 8-bit and only the low 24 bits of its RGB value are kept, so
    // 0xFF102030 is stored as 0x102030. getWindowRgbValue later reads back only the lowest of
    // those bytes.
    long registerValue = colorValue.getColor(ColorDepth._8BIT).getRGB() & 0x00FFFFFF;
    getWindowValueRegister().setValue(registerValue);
  }

}
