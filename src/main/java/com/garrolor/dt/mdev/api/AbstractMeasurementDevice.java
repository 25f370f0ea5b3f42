/*
 * Provides the shared base for measurement devices. It caches the supported distance modes and
 * monitor technologies that subclasses report through two hooks, and it holds the current monitor
 * color type and technology. It also derives the device id from device type and serial number.
 * Single readings come from measure(), which this class leaves to subclasses. ringBufferMeasure
 * sends that same measure() through MDevMeasurementValueProvider into a RingBufferMeasurement and
 * returns the mean held by the ring buffer. Both setters fire their change hook only when the
 * stored value really changes.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commdevice.api.AbstractCommDevice;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.BreakConditionProvider;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public abstract class AbstractMeasurementDevice extends AbstractCommDevice<MeasurementDeviceSetting> implements
      MeasurementDevice {
   private ColorType monitorColorType;
   private MonitorTechnology monitorTechnology;
   /**
    * Null until the first getSupportedDistanceModes call, then an unmodifiable copy that later
    * calls return.
    */
   private Collection<DistanceMode> supportedDistanceModes;
   /**
    * Null until the first isMonitorSupported call, then a read-only view of whatever the subclass
    * hook returned.
    */
   private Collection<MonitorTechnology> supportedMonitorTechnologies;

   protected AbstractMeasurementDevice( MeasurementDeviceSetting deviceSetting ) {
      super( deviceSetting );
   }

   @Override
   public void cleanUp() throws ResourceException {
   }

   @Override
   public final LuminanceValue getMeasuredValue() throws ResourceException {
      // Same reading as a direct measure() call, with no extra processing.
      return measure();
   }

   @Override
   public final MeasurementDeviceInfo getMeasurementDeviceInfo() throws ResourceException {
      return new MeasurementDeviceInfo( getDeviceId(), getDeviceName(), getDeviceType(), getSerialNumberString(),
            getMeasurementDeviceType() );
   }

   public final ColorType getMonitorColorType() {
      return monitorColorType;
   }

   @Override
   public final MonitorTechnology getMonitorTechnology() {
      return monitorTechnology;
   }

   @Override
   public final Collection<DistanceMode> getSupportedDistanceModes() {
      // The subclass hook runs only once. The result is copied into a HashSet, which drops
      // duplicates, and then wrapped so callers cannot change it. A null from the hook makes
      // addAll throw NullPointerException.
      if (supportedDistanceModes == null) {
         supportedDistanceModes = new HashSet<DistanceMode>();
         supportedDistanceModes.addAll( doGetSupportedDistanceModes() );
         supportedDistanceModes = Collections.unmodifiableCollection( supportedDistanceModes );
      }
      return supportedDistanceModes;
   }

   @Override
   public boolean isMonitorSupported( MonitorInfo monitorInfo ) throws ResourceException {
      // Only the monitor's technology is checked. For example, if the hook returned only one
      // technology, any monitor reporting another technology gives false.
      return getSupportedMonitorTechnologies().contains( monitorInfo.getMonitorTechnology() );
   }

   @Override
   public final void release() {
   }

   @Override
   public final LuminanceValue ringBufferMeasure( int timeoutInMillis, int intervalInMillis, Tolerance tolerance,
         LuminanceRingBuffer ringBuffer,
         BreakConditionProvider<RingBuffer<LuminanceValue>>... breakConditionProviders )
         throws NoStableMeasurementException, MeasurementException {
      // The provider wraps this device, so each sample RingBufferMeasurement takes is one call to
      // measure(), and a ResourceException there surfaces as MeasurementException.
      RingBufferMeasurement<LuminanceValue> rbm =
            new RingBufferMeasurement<LuminanceValue>( timeoutInMillis, intervalInMillis, tolerance,
                  new MDevMeasurementValueProvider( this ), ringBuffer, breakConditionProviders );
      rbm.measure();
      // The result is read from the caller's ringBuffer rather than from rbm, so it reflects
      // whatever that buffer holds once rbm.measure() has returned without throwing.
      return ringBuffer.getMeanLuminanceValue();
   }

   @Override
   public final void setMonitorColorType( ColorType monitorColorType ) {
      Verify.notNull( "monitorColorType", monitorColorType, IllegalArgumentException.class );
      // The null check comes first because equals is called on the argument. With the field still
      // null, equals(null) is false, so the first set always fires the hook. Setting the same
      // value twice fires it only once.
      boolean changed = !monitorColorType.equals( this.monitorColorType );
      if (changed) {
         this.monitorColorType = monitorColorType;
         onMonitorColorTypeChanged();
      }
   }

   @Override
   public final void setMonitorTechnology( MonitorTechnology monitorTechnology ) {
      Verify.notNull( "monitorTechnology", monitorTechnology, IllegalArgumentException.class );
      // Same change rule as setMonitorColorType: the hook runs only when the new value differs
      // from the stored one, including the first set from null.
      boolean changed = !monitorTechnology.equals( this.monitorTechnology );
      if (changed) {
         this.monitorTechnology = monitorTechnology;
         onMonitorTechnologyChanged();
      }
   }

   @Override
   public String toString() {
      return String.format( "AbstractMeasurementDevice[super=%s]", super.toString() );
   }

   @Override
   protected String createDeviceId() throws ResourceException {
      // Built from device type and serial number only, not from the port or connection.
      return MD5Hash.hash( getDeviceType(), getSerialNumberString() );
   }

   protected abstract Collection<DistanceMode> doGetSupportedDistanceModes();

   protected abstract Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() throws ResourceException;

   @Override
   protected final void onLeaseComm() {}

   /**
    * Called after the new color type has been stored, so overrides can read it with
    * getMonitorColorType.
    */
   protected void onMonitorColorTypeChanged() {
      // NOP
   }

   protected void onMonitorTechnologyChanged() {
      // NOP
   }

   private final Collection<MonitorTechnology> getSupportedMonitorTechnologies() throws ResourceException {
      if (supportedMonitorTechnologies == null) {
         // Unlike the distance modes, this wraps without copying, so later changes to the hook's
         // returned collection show through the view.
         supportedMonitorTechnologies = Collections.unmodifiableCollection( doGetSupportedMonitorTechnologies() );
      }
      return supportedMonitorTechnologies;
   }
}
