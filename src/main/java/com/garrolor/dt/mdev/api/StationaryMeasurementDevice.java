package com.garrolor.dt.mdev.api;

/**
 * Marker interface for stationary measurement devices.
 */
public interface StationaryMeasurementDevice {
   // marker interface without methods.
}
