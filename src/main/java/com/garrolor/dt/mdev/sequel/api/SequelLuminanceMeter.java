package com.garrolor.dt.mdev.sequel.api;

import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.util.Calendar;

/**
 * Sequel luminance meter contract. The calibration date, serial number, calibrator check and
 * measurement all use the device and can throw ResourceException. In AbstractSequelLuminanceMeter,
 * measure returns null after three rejected readings.
 */
public interface SequelLuminanceMeter extends MeasurementDevice {

    /**
     * Returns the manufacturer of this device.
     *
     * @return manufacturer of this device
     */
    @Override
    public abstract String getManufacturer();

    /**
     * Returns the MeasurementDeviceType of this MeasurementDevice.
     *
     * @return measurement device type
     */
    @Override
    public abstract MeasurementDeviceType getMeasurementDeviceType();

    /**
     * Returns the next calibration date.
     *
     * @return next calibration date
     * @throws ResourceException
     */
    public abstract Calendar getNextCalibrationDate() throws ResourceException;

    /**
     * Returns the serial number of this device as a String.
     *
     * @return serial number of this device as a String.
     * @throws ResourceException
     */
    @Override
    public abstract String getSerialNumberString() throws ResourceException;

    /**
     * Returns this meter's device setting, typed as the Sequel setting.
     */
    public abstract SequelLuminanceMeterSetting getUniversalSerialLuminanceMeterSetting();

    /**
     * checks if any calibrator is present
     *
     * @return true if a calibrator is present, false otherwise.
     */
    public abstract boolean isAnyCalibratorPresent() throws ResourceException;

    /**
     * Returns true, if this is a color device.<br>
     *
     * @return true if this is a color device, false otherwise.
     * @throws ResourceException
     */
    @Override
    public abstract boolean isColorDevice() throws ResourceException;

    /**
     * Tests whether the monitor technology passed is supported for measurements
     * during the current session
     *
     * @param monitorTechnology technology to get measured
     * @return true if the monitor technology passed is supported for
     *         measurements during the current session
     * @throws ResourceException
     * @throws NullPointerException if monitorTechnology is <code>null</code>
     */
    public abstract boolean isMonitorTechnologySupported(
    		MonitorTechnology monitorTechnology) throws ResourceException;

    /**
     * Measures the currently running monitor and returns the values.
     *
     * @return measured values
     * @throws ResourceException
     */
    @Override
    public abstract LuminanceValue measure() throws ResourceException;

}
