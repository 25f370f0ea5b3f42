/*
 * Front sensor backed by two number registers, one for the window value and one for the window
 * width. Setters only stage register values, and prog() calls push them to the monitor.
 * programWindowWidthValue pushes both registers, width first. Sensitivity ranges are held in a
 * sorted set, while the adaptation flag is kept only in memory and never written to a register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;

import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

public abstract class AbstractFrontSensor implements FrontSensor
{
   private final NumberRegister windowValueRegister;
   private final NumberRegister windowWidthRegister;

   private NavigableSet<FrontSensorSensitivityRange> sensitivityRangeSet;

   /**
    * Starts false and is never read from the monitor.
    */
   private boolean sensitivityAdaptionEnabled;

   protected AbstractFrontSensor(NumberRegister windowValueRegister,
         NumberRegister windowWidthRegister)
   {
      this.windowValueRegister = windowValueRegister;
      this.windowWidthRegister = windowWidthRegister;
   }

   @Override
   public final Integer getWindowWidth() throws ResourceException
   {
      return getWindowWidthRegister().getValue().intValue();
   }

   @Override
   public final boolean isSensitivityAdaptionEnabled()
   {
      return sensitivityAdaptionEnabled;
   }

   @Override
   public final void programWindowWidthValue() throws ResourceException
   {
      getWindowWidthRegister().prog();
      getWindowValueRegister().prog();
   }

   @Override
   public final void setSensitivityAdaptationEnabled(boolean enabled)
   {
      sensitivityAdaptionEnabled = enabled;
   }

   @Override
   public final void setSensitivityRangeList(
         List<FrontSensorSensitivityRange> sensitivityRangeList)
   {
      // The list is copied into a TreeSet under natural ordering, so later changes to the list
      // have no effect. Ranges that compare equal collapse into one, and a null list throws
      // NullPointerException.
      setSensitivityRangeSet(new TreeSet<FrontSensorSensitivityRange>(sensitivityRangeList));
   }

   @Override
   public final void setWindowColorValue(ColorValue colorValue, boolean program)
         throws ResourceException
   {
      // The value is always staged, but the window value register is programmed only when program
      // is true.
      setWindowColorValue(colorValue);
      if (program)
      {
         getWindowValueRegister().prog();
      }
   }

   @Override
   public final void setWindowWidth(Integer windowWidth) throws ResourceException
   {
      // Only stages the width, and windowWidth must not be null because longValue() is called on
      // it. programWindowWidthValue then writes it to the monitor.
      getWindowWidthRegister().setValue(windowWidth.longValue());
   }

   protected final NavigableSet<FrontSensorSensitivityRange> getSensitivityRangeSet()
   {
      // Created lazily, so subclasses get an empty set instead of null when no list was ever set.
      if (sensitivityRangeSet == null)
         sensitivityRangeSet = new TreeSet<>();
      return sensitivityRangeSet;
   }

   protected final NumberRegister getWindowValueRegister()
   {
      return windowValueRegister;
   }

   private NumberRegister getWindowWidthRegister()
   {
      return windowWidthRegister;
   }

   private void setSensitivityRangeSet(NavigableSet<FrontSensorSensitivityRange> sensitivityRangeSet)
   {
      this.sensitivityRangeSet = sensitivityRangeSet;
   }
}
