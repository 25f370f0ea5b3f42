/*
 * Binds one ATI device configuration to a Windows display number as a persisted setting;
 * AtiDDCWindows.getAvailableSettings creates one for each matching configuration. The port
 * description, the port-name suffix and the screen rectangle are all derived from the
 * configuration's driver index, display index, position and size. A null configuration produces
 * the plain "ATI" description and an empty suffix.
 */
package com.garrolor.dt.comm.ddc.ati.windows;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.comm.ddc.ati.AtiDDCSetting;
import com.garrolor.dt.comm.ddc.ati.AtiDeviceConfiguration;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * The <code>AtiDDCWindowsSetting</code> identifies a given Display
 * Configuration on an ATI card.
 * 
 */
@Entity
public class AtiDDCWindowsSetting extends DDCSettingWindows implements
    AtiDDCSetting {

  private static final long serialVersionUID = 1L;

  private AtiDeviceConfiguration configuration;

  /**
   * Creates a {@link AtiDDCWindowsSetting} for the given display number and
   * configuration.
   * 
   * @param displayNumber display number the displays should be used for.
   * @param configuration see {@link #getConfiguration()}
   */
  public AtiDDCWindowsSetting(
    DisplayNumber displayNumber,
    AtiDeviceConfiguration configuration) {

    super(AtiDDCWindows.class, displayNumber);
    this.configuration = configuration;
  }

  /**
   * Mandatory no-arg constructor for JavaBeans resp. hibernate support.
   */
  @Deprecated
  protected AtiDDCWindowsSetting() {

    // Leaves the configuration null until setConfiguration is called; getPortDescription and
    // getPortNameExtension return fixed text in that case.
    this(null, null);
  }

  @Override
  public final AtiDDCWindowsSetting clone() {

    AtiDDCWindowsSetting setting;
    setting = (AtiDDCWindowsSetting) super.clone();

    if (this.configuration != null) {
      // AtiDeviceConfiguration is mutable through its setters, so copying it keeps the clone from
      // sharing state with the original.
      setting.configuration = this.configuration.clone();
    }
    return setting;
  }

  @Override
  public AtiDeviceConfiguration getConfiguration() {

    return this.configuration;
  }

  @Override
  @Transient
  public final String getPortDescription() {

    if (getConfiguration() == null) {
      return "ATI";
    }
    return String.format(
      "ATI (DriverIndex %d, DisplayIndex %d)",
      getConfiguration().getDriverIndex(),
      getConfiguration().getDisplayIndex());
  }

  @Override
  @Transient
  public final Rectangle getSuppliedScreenRectangle() {

    Rectangle screenWindow =
      PlatformFunctions.getRectangleForDisplayNumber(getDisplayNumber());
    Rectangle atiWindow = getConfiguration().getRectangle();
    // Offsets the configuration's position by the display's origin and keeps the configuration's
    // size. For example, screen (1920,0) and configuration (0,0,1280,1024) give
    // (1920,0,1280,1024). A non-null configuration is required here.
    return new Rectangle(screenWindow.x + atiWindow.x, screenWindow.y + atiWindow.y, atiWindow.width, atiWindow.height);
  }

  public void setConfiguration(AtiDeviceConfiguration configuration) {

    this.configuration = configuration;
  }

  @Override
  @Transient
  protected final String getPortNameExtension() {

    if (getConfiguration() == null) {
      return "";
    }
    // For example, driver index 1 and display index 0 give "_DRIVERINDEX1_DISPLAYINDEX0", which
    // separates outputs of the same display number.
    return String.format(
      "_DRIVERINDEX%d_DISPLAYINDEX%d",
      getConfiguration().getDriverIndex(),
      getConfiguration().getDisplayIndex());
  }

  @Override
  @Transient
  protected final String getResourceSettingIdExtension() {

    // Evaluates to the runtime class's simple name, not a literal.
    return getClass().getSimpleName();
  }
}
