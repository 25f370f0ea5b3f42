package com.garrolor.dt.comm.ddc.ati;

import java.awt.Rectangle;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * The <code>AtiDeviceConfiguration</code> represents the settings of an ATI device. Since these
 * settings might change when starting/stopping connected devices, we only can identify these
 * objects by their content, therefore {@link #equals(Object)} and {@link #hashCode()} use the
 * objects content.
 * 
 */
@Embeddable
public class AtiDeviceConfiguration implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  /** An index that is neither valid as an driver index nor as a display index. */
  public static final int INVALID_INDEX = -1;

  /**
   * All seven fields take part in equals and hashCode. Changing any of them on an instance held in
   * a hash set or used as a map key leaves it unfindable, and a new field must be added to both
   * methods.
   */
  private int adapterIndex;
  private int displayIndex;
  private int driverIndex;
  private int height;
  private int posX;
  private int posY;
  private int width;

  /**
   * @param adapterIndex the adapter index
   * @param driverIndex the driver index
   * @param displayIndex the display index
   * @param posX the x position of the display in pixel
   * @param posY the y position of the display in pixel
   * @param width the width of the display in pixel
   * @param height the height of the display in pixel
   */
  public AtiDeviceConfiguration(
    int adapterIndex,
    int driverIndex,
    int displayIndex,
    int posX,
    int posY,
    int width,
    int height) {

    this.adapterIndex = adapterIndex;
    this.driverIndex = driverIndex;
    this.displayIndex = displayIndex;
    this.height = height;
    this.width = width;
    this.posX = posX;
    this.posY = posY;
  }

  /**
   * Mandatory no-arg constructor for JavaBeans resp. hibernate support.
   */
  @SuppressWarnings("javadoc")
  @Deprecated
  AtiDeviceConfiguration() {
    // The indices start as INVALID_INDEX so an instance not yet filled in matches no real driver,
    // adapter or display. Position and size start at 0.
    this.adapterIndex = INVALID_INDEX;
    this.driverIndex = INVALID_INDEX;
    this.displayIndex = INVALID_INDEX;
    this.height = 0;
    this.posX = 0;
    this.posY = 0;
    this.width = 0;
  }

  @Override
  public final AtiDeviceConfiguration clone() {

    try {
      // A shallow copy is a full copy here because every field is a primitive int. The catch
      // cannot trigger, since this class implements Cloneable.
      return (AtiDeviceConfiguration) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public final boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // An exact class match keeps equals symmetric. Instances of different classes are never equal,
    // even with identical fields.
    if (!getClass().equals(obj.getClass())) {
      return false;
    }
    AtiDeviceConfiguration other = (AtiDeviceConfiguration) obj;
    if (this.driverIndex != other.driverIndex) {
      return false;
    }
    if (this.adapterIndex != other.adapterIndex) {
      return false;
    }
    if (this.displayIndex != other.displayIndex) {
      return false;
    }
    if (this.height != other.height) {
      return false;
    }
    if (this.posX != other.posX) {
      return false;
    }
    if (this.posY != other.posY) {
      return false;
    }
    if (this.width != other.width) {
      return false;
    }
    return true;
  }

  /**
   * @return the display index
   */
  public int getDisplayIndex() {

    return this.displayIndex;
  }

  /**
   * @return the driver index
   */
  public int getDriverIndex() {

    return this.driverIndex;
  }

  /**
   * @return the height of the display in pixel
   */
  public int getHeight() {

    return this.height;
  }

  /** @return {@link #adapterIndex} */
  public Integer getAdapterIndex() {

    // The field is a primitive int, so the boxed result is never null. An unset adapter shows as
    // INVALID_INDEX.
    return this.adapterIndex;
  }

  /**
   * @return the x position of the display in pixel
   */
  public int getPosX() {

    return this.posX;
  }

  /**
   * @return the y position of the display in pixel
   */
  public int getPosY() {

    return this.posY;
  }

  /**
   * @return the viewport of the display in pixel
   */
  @Transient
  public Rectangle getRectangle() {

    // A new Rectangle is built on each call, so callers may modify it without touching this
    // configuration.
    Rectangle rect = new Rectangle();
    rect.x = getPosX();
    rect.y = getPosY();
    rect.width = getWidth();
    rect.height = getHeight();
    return rect;
  }

  /**
   * @return the width of the display in pixel
   */
  public int getWidth() {

    return this.width;
  }

  @Override
  public final int hashCode() {

    final int prime = 31;
    int result = 1;
    // This uses the same fields as equals, so equal configurations always hash alike. Intermediate
    // results may overflow and wrap, which does no harm.
    result = prime * result + this.adapterIndex;
    result = prime * result + this.driverIndex;
    result = prime * result + this.displayIndex;
    result = prime * result + this.height;
    result = prime * result + this.posX;
    result = prime * result + this.posY;
    result = prime * result + this.width;
    return result;
  }

  /** @param adapterIndex {@link #adapterIndex} */
  public void setAdapterIndex(Integer adapterIndex) {

    // A null argument is stored as INVALID_INDEX because the field cannot hold null.
    this.adapterIndex = adapterIndex == null ? INVALID_INDEX : adapterIndex;
  }

  /**
   * @param displayIndex the display index
   */
  public void setDisplayIndex(int displayIndex) {

    this.displayIndex = displayIndex;
  }

  /**
   * @param driverIndex the driver index
   */
  public void setDriverIndex(int driverIndex) {

    this.driverIndex = driverIndex;
  }

  /**
   * @param height the height of the display in pixel
   */
  public void setHeight(int height) {

    this.height = height;
  }

  /**
   * @param posX the x position of the display in pixel
   */
  public void setPosX(int posX) {

    this.posX = posX;
  }

  /**
   * @param posY the y position of the display in pixel
   */
  public void setPosY(int posY) {

    this.posY = posY;
  }

  /**
   * @param width the width of the display in pixel
   */
  public void setWidth(int width) {

    this.width = width;
  }

  @Override
  public final String toString() {

    // The adapter index is not part of this text, so two unequal configurations can print
    // identically.
    return new StringBuilder()
        .append("driverIndex=").append(getDriverIndex())
        .append(" displayIndex=").append(getDisplayIndex())
        .append(" x=").append(getPosX())
        .append(" y=").append(getPosY())
        .append(" w=").append(getWidth())
        .append(" h=").append(getHeight())
        .toString();
  }
}
