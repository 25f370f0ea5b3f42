/*
 * Orders settings by timestamp with the newest first, and rejects null with NullPointerException.
 */
package com.garrolor.dt.mdev.api;

import java.io.Serializable;
import java.util.Comparator;

public class MeasurementDeviceSettingTimeStampComparator implements Comparator<MeasurementDeviceSetting>,
      Serializable {
   private static final long serialVersionUID = 1L;

   public MeasurementDeviceSettingTimeStampComparator() {}

   @Override
   public final int compare( MeasurementDeviceSetting setting1, MeasurementDeviceSetting setting2 ) {
      if (setting1 == null) {
         throw new NullPointerException( "Paramater 'setting1' must not be null." );
      }

      if (setting2 == null) {
         throw new NullPointerException( "Paramater 'setting2' must not be null." );
      }

      // The same instance returns 0 early, before getTimeStamp can stamp it.
      if (setting1 == setting2) {
         return 0;
      }

      // The negated result puts the newer setting first: stamps 2000 and 1000 give a negative
      // value, so the 2000 setting sorts ahead. Unstamped settings get stamped here.
      return -setting1.getTimeStamp().compareTo( setting2.getTimeStamp() );
   }
}
