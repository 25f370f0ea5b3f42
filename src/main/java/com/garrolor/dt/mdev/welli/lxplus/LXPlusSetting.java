/*
 * A persistent JPA entity holding LXplus settings, bound to the LXPlus class through the base
 * setting.
 */
package com.garrolor.dt.mdev.welli.lxplus;

import com.garrolor.dt.mdev.welli.api.AbstractSpotmeterSetting;

import javax.persistence.Entity;

@Entity
public final class LXPlusSetting extends AbstractSpotmeterSetting
{
  private static final long serialVersionUID = 1L;

  public LXPlusSetting()
  {
    super(LXPlus.class);
  }
}
