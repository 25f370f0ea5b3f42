/*
 * Base class for single-mode LCDs, which report that bus mode is not used. Backlight hours,
 * working hours, backlight control, serial number and LUT selection are read and written through
 * registers looked up by RegisterIdent. A value is staged with setValue or write and then pushed
 * with prog(). The connection check reads a hard-coded, read-only ID register and compares the
 * type it maps to against the subclass's expected types. Constant answers cover the technology,
 * warm-up time and support flags.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import static com.garrolor.dt.commons.registerIdent.RegisterIdent.BACKLIGHT_CONTROL_ENABLED;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.LCD_ID;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.LUT_SELECTOR;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.SERIAL_NUMBER;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.WORKING_HOURS;

import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.MonitorMapperBrightnessAccess;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Class for EIZO DT LCDs which do not support BUS mode.
 */
public abstract class AbstractEizoDtSingleModeLcd<LUTIDENTIFIER extends LutIdentifier> extends
      AbstractEizoDtLcd<LUTIDENTIFIER>
{
   /**
    * The single value that getMonitorWarmUpTime returns for every subclass.
    */
   private static final Integer DEFAULT_WARM_UP_TIME = 30;

   /**
    * Backlight view whose two methods tolerate a monitor without a BACKLIGHT_ON_HOURS_TOTAL
    * register instead of failing.
    */
   public abstract class AbstractEizoDtSingleModeLcdBacklight extends
         AbstractEizoDtLcdBacklight
   {
      protected AbstractEizoDtSingleModeLcdBacklight()
      {
         super();
      }

      @Override
      public final Duration getBacklightOnTime() throws ResourceException
      {
         if (hasRegister(BACKLIGHT_ON_HOURS_TOTAL))
         {
            return new Duration(getNumberRegister(BACKLIGHT_ON_HOURS_TOTAL).getValue());
         }
         else
         {
            // Without the register, the caller gets an invalid Duration rather than an exception.
            return Duration.createInvalidValue();
         }
      }

      @Override
      public final void setBacklightOnHours(int backlightOnHours) throws ResourceException
      {
         // If the register is absent, the call does nothing and reports nothing; otherwise the int
         // is widened to long, staged and programmed.
         if (hasRegister(BACKLIGHT_ON_HOURS_TOTAL))
         {
            NumberRegister nr = getNumberRegister(BACKLIGHT_ON_HOURS_TOTAL);
            nr.setValue((long) backlightOnHours);
            nr.prog();
         }
      }
   }

   /**
    * LUT handler with the same selection and GCT behaviour as the enclosing LCD. It reaches the
    * LCD's registers explicitly through the enclosing instance.
    */
   public abstract class AbstractEizoDtSingleModeLcdLutHandler<LUTIDENTIFIER extends LutIdentifier>
         extends AbstractEizoDtLcd<LUTIDENTIFIER>.AbstractEizoDtLcdLutHandler<LUTIDENTIFIER>
   {
      protected AbstractEizoDtSingleModeLcdLutHandler()
      {
         super();
      }

      @Override
      public final boolean isDisableGctSupported()
      {
         return true;
      }

      @Override
      public final boolean isEraseAllLutsSupported()
      {
         return true;
      }

      @Override
      public void programCurrentLutSelection() throws ResourceException
      {
         // With no active LUT identifier, the LUT selector's current value is reprogrammed;
         // otherwise the identifier programs its own activation.
         if (getActiveLutIdentifier() == null)
         {
            AbstractEizoDtSingleModeLcd.this.getRegister(LUT_SELECTOR).prog();
         }
         else
         {
            getActiveLutIdentifier().progActivation();
         }
      }

      @Override
      public final void setGctDisabled() throws ResourceException
      {
         // The value 255 is written to the LUT selector, then prog() is called so the change is
         // programmed.
         AbstractEizoDtSingleModeLcd.this.getNumberRegister(LUT_SELECTOR).write(255L);
         AbstractEizoDtSingleModeLcd.this.getNumberRegister(LUT_SELECTOR).prog();
      }
   }

   public AbstractEizoDtSingleModeLcd(AbstractEizoDtSingleModeLcdSetting commDeviceSetting)
   {
      super(commDeviceSetting);
   }

   @Override
   public final Duration getBacklightOnTime() throws ResourceException
   {
      if (hasRegister(BACKLIGHT_ON_HOURS_TOTAL))
      {
         return new Duration(getNumberRegister(BACKLIGHT_ON_HOURS_TOTAL).getValue());
      }
      else
      {
         return Duration.createInvalidValue();
      }
   }

   /**
    * A fixed string, independent of any register.
    */
   @Override
   public final String getManufacturer()
   {
      return "EIZO Display Technologies";
   }

   /**
    * Creates & returns a new object which performs
    * brightness mapping of monitor.
    * 
    * @return The new MonitorMapperBrightnessAccess object.
    * @throws ResourceException
    */
   @Override
   public MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess() throws ResourceException
   {
      return new MonitorMapperBrightnessAccess(getRegisterForBrightnessRegulation());
   }

   @Override
   public final MonitorTechnology getMonitorTechnology()
   {
      return MonitorTechnology.LCD;
   }

   @Override
   public final Integer getMonitorWarmUpTime()
   {
      return DEFAULT_WARM_UP_TIME;
   }

   /**
    * Returns null rather than a retry count.
    */
   @Override
   public final Integer getRegisterReadWriteRetryCount()
   {
      return null;
   }

   @Override
   public String getSerialNumberString() throws ResourceException
   {
      // The typed register gives a SerialNumberHx, and its own getValue() gives the string.
      return getRegister(SerialNumberHxRegister.class, SERIAL_NUMBER).getValue()
            .getValue();
   }

   @Override
   public final String getTypeIdentifier() throws ResourceException
   {
      return getDeviceType();
   }

   @Override
   public final Duration getWorkingHours() throws ResourceException
   {
      return new Duration(getNumberRegister(WORKING_HOURS).getValue());
   }

   @Override
   public boolean isBacklightControlEnabled() throws ResourceException
   {
      // Only a register value of exactly 1 counts as enabled, so a value such as 2 reads as false.
      return getNumberRegister(BACKLIGHT_CONTROL_ENABLED).getValue().longValue() == 1L;
   }

   @Override
   public final boolean isDisableGctSupported()
   {
      return true;
   }

   @Override
   public final boolean isEraseAllLutsSupported()
   {
      return true;
   }

   @Override
   public final boolean isPhysicalMonitorExchanged() throws ResourceException
   {
      // The check for an exchanged monitor is based on the hex serial number, which matches
      // SERIAL_NUMBER being the only device-ID register.
      return doIsPhysicalMonitorExchangedForHxSerialNumber();
   }

   @Override
   public final void programCurrentLutSelection() throws ResourceException
   {
      if (getActiveLutIdentifier() == null)
      {
         getRegister(LUT_SELECTOR).prog();
      }
      else
      {
         getActiveLutIdentifier().progActivation();
      }
   }

   @Override
   public final void resetBacklightOnHours() throws ResourceException
   {
      // As with the on-time getter, a monitor without the register is silently skipped.
      if (hasRegister(BACKLIGHT_ON_HOURS_TOTAL))
      {
         NumberRegister nr = getNumberRegister(BACKLIGHT_ON_HOURS_TOTAL);
         nr.setValue(0l);
         nr.prog();
      }
   }

   @Override
   public final void resetWorkingHours() throws ResourceException
   {
      // The zero is staged first and programmed second; prog() before setValue would store the old
      // count.
      getNumberRegister(WORKING_HOURS).setValue(0l);
      getNumberRegister(WORKING_HOURS).prog();
   }

   @Override
   public boolean setBacklightControlEnabled(boolean backlightControlEnabled)
         throws ResourceException
   {
      NumberRegister nr = getNumberRegister(BACKLIGHT_CONTROL_ENABLED);
      // The current state is read before anything changes, and the register is written and
      // programmed only when it differs. Example: the register holds 1 and the caller passes
      // false, so 0 is set and programmed and true is returned.
      boolean ret = isBacklightControlEnabled();
      if (ret != backlightControlEnabled)
      {
         nr.setValue(backlightControlEnabled ? 1l : 0l);
         nr.prog();
      }
      // The result is the state before the call, not the new one.
      return ret;
   }

   @Override
   protected Collection<Register<?>> createHardCodedRegisters()
   {
      List<Register<?>> l = new ArrayList<>();

      // Builds the single hard-coded register: LCD_ID at register number 1, one byte wide, in the
      // range 0 to 255. It is readable, cacheable and not writeable, with read timeout 500, no
      // retries and cache refresh interval 800. With a size of 1, the endianness flag has no
      // effect.
      NumberRegister r = new DefaultNumberRegister<>(new NumberRegisterProperties<CommProtocol>()
      {
         @Override
         public long getCacheRefreshInterval()
         {
            return 800L;
         }

         @Override
         public CommProtocol getCommProtocol()
         {
            // The protocol is resolved on each call from the LCD's default protocol class, not
            // captured when the register is created.
            return AbstractEizoDtSingleModeLcd.this.getCommProtocol(AbstractEizoDtSingleModeLcd.this.getDefaultCommProtocolClass());
         }

         @Override
         public Long getMaxValue()
         {
            return 255l;
         }

         @Override
         public Long getMinValue()
         {
            return 0l;
         }

         @Override
         public Integer getReadTimeout()
         {
            return 500;
         }

         @Override
         public int getReadWriteRetryCount()
         {
            return 0;
         }

         @Override
         public int getRegisterNumber()
         {
            return 1;
         }

         @Override
         public int getSize()
         {
            return 1;
         }

         @Override
         public Integer getWriteTimeout()
         {
            return null;
         }

         @Override
         public boolean isAvailable()
         {
            return true;
         }

         @Override
         public boolean isBigEndian()
         {
            return false;
         }

         @Override
         public boolean isCacheable()
         {
            return true;
         }

         @Override
         public boolean isReadable()
         {
            return true;
         }

         @Override
         public boolean isWriteable()
         {
            return false;
         }
      }, LCD_ID);
      l.add(r);
      return l;
   }

   @Override
   protected boolean doCheckConnection()
   {
      boolean ret = false;

      // Rush mode is switched on for the ID read, and the finally block turns it off again on both
      // success and failure.
      setRushMode(true);
      try
      {
         // The raw ID is mapped to a single-mode LCD type, and the connection counts as valid only
         // if that type equals one of getExpectedTypes().
         long id =
               getNumberRegister(LCD_ID).read(0, new ProgressListener[] {}).longValue();
         EizoDtSingleModeLcdType type = EizoDtSingleModeLcdType.fromId(id);

         LogHelper.debug(this, "Connection check - ID=%s, TYPE=%s", id, type);

         for (EizoDtSingleModeLcdType et : getExpectedTypes())
         {
            if (type.equals(et))
            {
               ret = true;
            }
         }
      }
      catch (ResourceException e)
      {
         // A failed read is logged at debug level and reported as no connection instead of being
         // thrown.
         LogHelper.debug(this, "Connection check: %s", e.getMessage());
         ret = false;
      }
      finally
      {
         setRushMode(false);
      }

      return ret;
   }

   /**
    * Subclasses list the types accepted by doCheckConnection. An empty array makes every check
    * return false.
    */
   protected abstract EizoDtSingleModeLcdType[] getExpectedTypes();

   @Override
   protected final Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters()
   {
      // A new set is built on each call, holding only SERIAL_NUMBER.
      Collection<RegisterIdent> ret = new HashSet<RegisterIdent>();
      ret.add(SERIAL_NUMBER);
      return ret;
   }

   @Override
   protected final void setGctDisabled() throws ResourceException
   {
      getNumberRegister(LUT_SELECTOR).write(255L);
      getNumberRegister(LUT_SELECTOR).prog();
   }
}
