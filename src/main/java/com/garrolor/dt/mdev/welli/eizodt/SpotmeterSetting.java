/*
 * A persistent JPA entity holding serial spotmeter settings, bound to the Spotmeter class through
 * the base setting.
 */
package com.garrolor.dt.mdev.welli.eizodt;

import com.garrolor.dt.mdev.welli.api.AbstractSpotmeterSetting;

import javax.persistence.Entity;

@Entity
public final class SpotmeterSetting extends AbstractSpotmeterSetting
{
  private static final long serialVersionUID = 1L;

  public SpotmeterSetting()
  {
    super(Spotmeter.class);
  }
}
