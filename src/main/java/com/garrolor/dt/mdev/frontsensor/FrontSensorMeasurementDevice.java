/*
 * Turns a luminance measurement provider into a stationary measurement device of the front sensor
 * type. The provider is taken from the setting once, at construction. Device type, manufacturer,
 * serial number, monitor support and measurements are all passed through to it. Everything else is
 * fixed: no color, no zero calibration, every monitor technology, only the surface distance mode,
 * and reset and distance mode calls that do nothing. The connection counts as present when a
 * measurement succeeds and returns a valid value.
 */
package com.garrolor.dt.mdev.frontsensor;

import com.garrolor.dt.commons.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.StationaryMeasurementDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FrontSensorMeasurementDevice extends AbstractMeasurementDevice implements StationaryMeasurementDevice  {

    private final LuminanceValueMeasurementProvider measurementProvider;
    
    /**
     * Constructs a new front sensor measurement device with the specified setting.
     *
     * @param deviceSetting A setting.
     */
    public FrontSensorMeasurementDevice(FrontSensorMeasurementDeviceSetting deviceSetting) {
        super(deviceSetting);
        // Stored once, so every delegating method below uses the provider the setting held at
        // construction.
        this.measurementProvider = deviceSetting.getMeasurementProvider();    
    }

    // --- DeviceInfoProvider implementation ---
 
    @Override
    public final String getDeviceType() {
        return getMeasurementProvider().getDeviceType();
    }

    @Override
    public final String getManufacturer() {
        return getMeasurementProvider().getManufacturer();
    }

    @Override
    public final MeasurementDeviceType getMeasurementDeviceType() {
        return MeasurementDeviceType.FRONT_SENSOR;
    }

    @Override
    public final String getSerialNumberString() throws ResourceException {
        return getMeasurementProvider().getSerialNumberString();
    }

    @Override
    public final boolean isColorDevice() throws ResourceException {
        // Fixed to false, whatever the provider is.
        return false;
    }


    // --- MeasurementDevice implementation ---
    
    @Override
    protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
        return Arrays.asList(MonitorTechnology.values());   // -> All types are supported.
    }

    @Override
    public final boolean isMonitorSupported(MonitorInfo monitorInfo) throws ResourceException {        
        return getMeasurementProvider().isMonitorSupported(monitorInfo);
    }

    @Override
    public final boolean isZeroCalibrationSupported() throws ResourceException {
        return false;
    }

    @Override
    public final LuminanceValue measure() throws ResourceException {
        return getMeasurementProvider().measure();
    }

    @Override
    public final void resetDevice() throws ResourceException {
        // NOP
    }


    /**
     * Accepted and ignored, consistent with SURFACE being the only supported distance mode.
     */
    @Override
    public final void setDistanceMode(DistanceMode distanceMode) throws ResourceException {
      // NOP
    }

    @Override
    protected final boolean doCheckConnection() {
        
        // Checking the connection takes a real measurement, so each check costs a full
        // measurement; both a thrown ResourceException and an invalid value count as not
        // connected.
        try {     
            LuminanceValue meas;
            meas = getMeasurementProvider().measure();
            if (meas.isValid() == false) {
                return false;
            } else {
                return true;
            }
        } catch (ResourceException e) {
            return false;
        }


    }
    
    
    
    @Override
    protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
        
        // A new set is built on each call, so callers may change it without affecting later
        // results.
        Set<DistanceMode> modes = new HashSet<DistanceMode>();      
        modes.add(DistanceMode.SURFACE);
        return modes;     
    }

    // --- FrontSensorMeasurementDevice implementations ----

    private final LuminanceValueMeasurementProvider getMeasurementProvider() {
        return measurementProvider;
    }


}
