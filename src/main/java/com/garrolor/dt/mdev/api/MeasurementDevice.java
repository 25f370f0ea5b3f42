/*
 * Defines the operations a measurement device offers beyond a plain comm device. These are
 * readings (single or ring buffered), identity info, capability queries, distance and monitor
 * configuration, and reset. AbstractMeasurementDevice implements the shared parts, and subclasses
 * provide measure and the capability queries.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.BreakConditionProvider;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

public interface MeasurementDevice extends CommDevice<MeasurementDeviceSetting> {
   /**
    * In AbstractMeasurementDevice this simply delegates to measure.
    */
   LuminanceValue getMeasuredValue() throws ResourceException;

   MeasurementDeviceInfo getMeasurementDeviceInfo() throws ResourceException;

   MeasurementDeviceType getMeasurementDeviceType();

   MonitorTechnology getMonitorTechnology() throws ResourceException;

   Collection<DistanceMode> getSupportedDistanceModes();

   boolean isColorDevice() throws ResourceException;

   /**
    * The abstract base decides this from the monitor's technology alone.
    */
   boolean isMonitorSupported( MonitorInfo monitor ) throws ResourceException;

   boolean isZeroCalibrationSupported() throws ResourceException;

   LuminanceValue measure() throws ResourceException;

   void resetDevice() throws ResourceException;

   /**
    * Takes samples every intervalInMillis until the measurement ends, limited by timeoutInMillis,
    * and returns the buffer's mean.
    */
   LuminanceValue ringBufferMeasure( int timeoutInMillis, int intervalInMillis, Tolerance tolerance,
         LuminanceRingBuffer ringBuffer, BreakConditionProvider<RingBuffer<LuminanceValue>>... breakConditionProviders )
         throws NoStableMeasurementException, MeasurementException;

   void setDistanceMode( DistanceMode distanceMode ) throws ResourceException;

   /**
    * Unlike most methods here, the two monitor setters declare no ResourceException.
    */
   void setMonitorColorType( ColorType monitorColorType );

   void setMonitorTechnology( MonitorTechnology monitorTechnology );
}
