/*
 * Adapts a MeasurementDevice to MeasurementValueProvider, so ring buffer measurement code can pull
 * readings from it. A ResourceException from the device is rethrown as a MeasurementException that
 * carries it as the cause.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;

public class MDevMeasurementValueProvider implements MeasurementValueProvider<LuminanceValue> {
   private final MeasurementDevice mdev;

   public MDevMeasurementValueProvider( MeasurementDevice mdev ) {
      this.mdev = mdev;
   }

   @Override
   public final LuminanceValue measure() throws MeasurementException {
      try {
         // Only ResourceException is converted; unchecked exceptions pass through unchanged.
         return mdev.measure();
      } catch (ResourceException e) {
         throw new MeasurementException( e );
      }
   }
}
