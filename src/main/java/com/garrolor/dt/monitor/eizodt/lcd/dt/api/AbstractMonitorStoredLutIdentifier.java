/*
 * LUT identifier that keeps the register holding the maximum number of LUTs for subclasses.
 * progActivation guards the abstract doProgActivation with an active check.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.lut.AbstractLutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;

public abstract class AbstractMonitorStoredLutIdentifier extends AbstractLutIdentifier
{
   private static final long serialVersionUID = 1L;

   private final NumberRegister maxNumLutsRegister;

   public AbstractMonitorStoredLutIdentifier(
         LutNumber lutNumber, NumberRegister maxNumLutsRegister, String deviceId)
   {
      super(lutNumber, deviceId);
      this.maxNumLutsRegister = maxNumLutsRegister;
   }

   @Override
   public final void progActivation() throws ResourceException
   {
      // An inactive LUT is not programmed. Only a warning is logged, and no exception is thrown.
      if (!isActive())
      {
         LogHelper
               .warn(this, "progActivation() is called on a non active LUT. Returning without doing anything!");
         return;
      }
      doProgActivation();
   }

   public abstract void setBacklightRegisterValue(Long value) throws ResourceException;

   @Override
   public boolean valueEquals(Object o)
   {
      // Equality is left to the superclass, and the max-LUT register plays no part in it.
      if (!super.valueEquals(o))
         return false;
      assert getClass().equals(o.getClass()) : "superclass should have already checked this";

      return true;
   }

   protected abstract void doProgActivation() throws ResourceException;

   protected final NumberRegister getMaxNumLutsRegister()
   {
      return maxNumLutsRegister;
   }
}
