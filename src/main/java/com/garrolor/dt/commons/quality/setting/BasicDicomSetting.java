package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;

/**
 * Quality setting holding the number of grey levels used for the basic DICOM check.
 */
@Entity
public class BasicDicomSetting extends QualitySetting {

  private static final long serialVersionUID = 1L;

  /**
   * Set at field initialisation, so both constructors start at 33.
   */
  private Integer numberOfGreylevels = 33;

  /**
   * Creates a new {@link BasicDicomSetting} for the given monitor device.
   */
  public BasicDicomSetting(String monitorDeviceId) {
    super(monitorDeviceId);
  }

  /**
   * Please use the constructor with the monitorDeviceId parameter.
   */
  @Deprecated
  protected BasicDicomSetting() {

  }

  public Integer getNumberOfGreylevels() {
    return numberOfGreylevels;
  }

  public void setNumberOfGreylevels(Integer numberOfGreylevels) {
    this.numberOfGreylevels = numberOfGreylevels;
  }

  /**
   * Only the grey level count is compared, and two nulls count as equal. Subclass instances never
   * match, because the classes must be equal.
   */
  @Override
  public boolean valueEquals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!getClass().equals(obj.getClass())) {
      return false;
    }

    final BasicDicomSetting other = (BasicDicomSetting) obj;

    if (numberOfGreylevels == null) {
      if (other.numberOfGreylevels != null) {
        return false;
      }
    } else if (!numberOfGreylevels.equals(other.numberOfGreylevels)) {
      return false;
    }

    return true;
  }

}
