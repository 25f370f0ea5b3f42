package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import java.util.Collection;
import java.util.HashSet;

/** Hardware specification decoded from raw data: the lowest byte holds the
 *  board version, the bits above hold the hardware features. */
public abstract class AbstractHardwareSpecification implements HardwareSpecification {

  /** Enumeration containing possible hardware features of a high resolution
   * device. */
  public static enum HardwareFeature {
    /** Two FPGAs are installed. */
    TWO_FPGAS_INSTALLED(1 << 1),
    
    /** The device is a color display. */
    COLOR_DISPLAY(1 << 5),
    
    /** Luminance/Color sensor is installed. */
    LUMINANCE_SENSOR_INSTALLED(0x1),
    
    /** SIL1161 is accessible via I2C. */
    SIL1161_I2C_ACCESSIBLE(1 << 4),
    
    /** Indicates, that the PCB can store 2 LUTs. */
    STORE2LUTS(1 << 20),
    
    /** A second backlight sensor is installed. */
    SECOND_BACKLIGHT_SENSOR_INSTALLED(1 << 9),

    /** An IDTech display panel is installed. */
    IDTECH_PANEL_INSTALLED(1 << 2),
    
    /** if the fan controller is installed */
    FAN_CONTROLLER_MAX6651_INSTALLED(1 << 7),
    
    /** An I2C bus multiplexer is installed. */
    I2CBUS_MUX_INSTALLED(1 << 3),
    
    /** A second SIL7181 is installed. */
    SECOND_SIL7181_INSTALLED(1 << 11),
    
    /** The backlight regulation direction is positive. */
    POSITIVE_BACKLIGHT_REGULATION_DIRECTION(1 << 12),
    
    /** The microcontroller connections are changed. */
    MICROCONTROLLER_CONNECTIONS_CHANCED(1 << 8),
    
    /** A SIL7181 is installed. */
    SIL7181_INSTALLED(1 << 10),
    
    /** A PCA9555 I2C port expander is installed. */
    PCA9555_I2C_PORT_EXPANDER_INSTALLED(1 << 6);

    /**
     * Each mask is a bit position counted from bit 8 of the raw data. STORE2LUTS (1 << 20), for
     * example, tests raw bit 28.
     */
    HardwareFeature(final int mask) {
      this.mask = mask;
    }
    
    private int getMask() {
      return this.mask;
    }
    
    private final int mask;
  }


  protected AbstractHardwareSpecification(final long rawData) {
    this.rawData = rawData;
  }

  /** @see com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification
   *  #getBoardVersion() */
  @Override
  public final long getBoardVersion() {
    // For example, raw data 0x8203 gives board version 3.
    return getRawData() & 0xFF;
  }

  /** @see com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification
   *  #isFanControllerAvailable() */
  @Override
  public final boolean isFanControllerAvailable() {
    return contains(HardwareFeature.FAN_CONTROLLER_MAX6651_INSTALLED);
  }

  /** @see com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification
   *  #isSecondBacklightSensorAvailable() */
  @Override
  public final boolean isSecondBacklightSensorAvailable() {
    return contains(HardwareFeature.SECOND_BACKLIGHT_SENSOR_INSTALLED);
  }
  
  @Override
  public final boolean isStore2Luts() {
    return contains(HardwareFeature.STORE2LUTS);
  }

  protected final boolean doIsPositiveBacklightRegulationDirectionAvailable() {
    // This uses the same decoded feature set as contains(). The mask counts from raw bit 8, so 1
    // << 12 tests raw bit 20.
    return getHardwareFeatures().contains(HardwareFeature.POSITIVE_BACKLIGHT_REGULATION_DIRECTION);
  }

  private final boolean contains(final HardwareFeature feature) {
    return getHardwareFeatures().contains(feature);
  }

  private final Collection<HardwareFeature> getHardwareFeatures() {
    // The feature set is decoded once on first use and cached, because rawData is final.
    if (this.hardwareFeatures == null) {
      this.hardwareFeatures = new HashSet<HardwareFeature>();
      // The board version byte is dropped and the remaining bits are shifted down. For example,
      // 0x8203 yields 0x82, which is TWO_FPGAS_INSTALLED (bit 1) plus
      // FAN_CONTROLLER_MAX6651_INSTALLED (bit 7).
      final long maxImplementedHardwareFeatureMask = this.rawData & 0xffffff00;
      final long rawHardwareFeatures = maxImplementedHardwareFeatureMask >> 8;
      for (final HardwareFeature hf : HardwareFeature.values()) {
        if ((rawHardwareFeatures & hf.getMask()) != 0) {
          this.hardwareFeatures.add(hf);
        }
      }
    }
    return this.hardwareFeatures;
  }

  private long getRawData() {
    return this.rawData;
  }

  private Collection<HardwareFeature> hardwareFeatures;
  private final long rawData;
}
