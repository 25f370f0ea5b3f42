package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Interface for working with Luminance measurement devices. Implementing classes
 * (measurement device drivers) are required to implement this interface for
 * having the possibility to integrate them into the business logic.
 * 
 * It basically gives information about the device, like manufacturer and serial
 * number and provides means for the execution of several measurements.
 */
public interface LuminanceValueMeasurementProvider {
    String getProviderName();
    
    boolean isDependingOn(final String filename);
    
    String getManufacturer();

    String getSerialNumberString() throws ResourceException;

    boolean isMonitorSupported(final MonitorInfo info) throws ResourceException;

    /**
     * Takes one reading per call. Device failures surface as ResourceException, not as
     * MeasurementException.
     */
    LuminanceValue measure() throws ResourceException;

    boolean isValid();

    String getDeviceType();
    
}
