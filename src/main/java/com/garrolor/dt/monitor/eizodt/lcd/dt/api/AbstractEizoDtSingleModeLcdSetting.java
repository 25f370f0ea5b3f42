/*
 * Stored settings entity for single-mode LCDs. It binds to an AbstractEizoDtSingleModeLcd subclass
 * and always reports that bus mode is not used.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class AbstractEizoDtSingleModeLcdSetting extends EizoDtMonitorSetting
{
   private static final long serialVersionUID = 1L;

   protected AbstractEizoDtSingleModeLcdSetting(
         Class<? extends AbstractEizoDtSingleModeLcd<?>> commDeviceClass)
   {
      super(commDeviceClass);
   }

   @Override
   @Transient
   public final boolean isBusModeUsed()
   {
      return false;
   }

}
