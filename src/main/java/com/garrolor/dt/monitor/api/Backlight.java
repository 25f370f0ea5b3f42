package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * The Interface to access the following registers:
 * <ul>
 * <li>Backlight Sensor Type</li>
 * <li>Backlight Sensor Value</li>
 * <li>Backlight Sensor Brightness</li>
 * <li>Backlight Control Value</li>
 * <li>Backlight On Time</li>
 * <li>Register for Brightness Regulation</li>
 * <li>Backlight Technology</li>
 * <li>Backlight Control Enabled/Disabled</li>
 * <li>Backlight Response Function</li>
 * </ul>
 */
public interface Backlight {

	/**
	 * Kinds of backlight sensor reported by getBacklightSensorType(). NONE covers monitors without
	 * a backlight sensor, for example CCFL backlights. Sensor 4 can also be checked directly
	 * through hasBacklightSensor4().
	 */
	public enum BacklightSensorType {
		/** backlight sensor on pcbmaster */
		BACKLIGHT_SENSOR_3,
		/** backlight sensor on ligtherpcb */
		BACKLIGHT_SENSOR_4,
		/** ECO sensor */
		BACKLIGHT_SENSOR_ECO_O1,
		/** e.g. no sensor with ccfl */
		NONE;
	}
	
	/**
	 * Returns the currently set backlight control value
	 *
	 * @return Integer
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	Integer getBacklightControlValue() throws ResourceException;

	/**
	 * Returns the current luminance brightness.
	 *
	 * @return Integer
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	Integer getBacklightBrightness() throws ResourceException;

	/**
	 * Fetches from the monitor the calculated backlight response function
	 * 
	 * @param la the current ambient illuminance
	 * @return  the backlight response function (L_display = a*L_bl + b without ambient)
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	BacklightResponseFunction getBacklightResponseFunction(LuminanceCorrectionState la) throws ResourceException;

	/**
	 * Sends the calculated Backlight Response Function to the monitor.
	 * 
	 * @param backlightResponseFunction
	 * 				the backlight response function to transmit
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	void setBacklightResponseFunction(BacklightResponseFunction backlightResponseFunction) throws ResourceException;

	/**
	 * Returns the duration as a number of hours, minutes and seconds since the backlight has been turned on.
	 *
	 * @return duration since background has been turned on
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	Duration getBacklightOnTime() throws ResourceException;

	/**
	 * Sets the backlight on hours. This can be used to correct the value, e.g. in case the
	 * monitor's value and the database value have to be in sync.
	 * @param value to set
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	void setBacklightOnHours(int value) throws ResourceException;

	/**
	 * Get that register, that is needed for brightness regulation.
	 *
	 * @return the Register< ?>
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	NumberRegister getRegisterForBrightnessRegulation() throws ResourceException;

	/**
	 * Gives the time in millisecond the monitor needs to have stable brightness after backlight was switched on.
	 *
	 * @return number milliseconds
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	long getBacklightStableTimeInMillis() throws ResourceException;

	/**
	 * Returns infos about backlight technology
	 *
	 * @return BacklightTechnology
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	BacklightTechnology getBacklightTechnology() throws ResourceException;

	/**
	 * Returns the backlight value.
	 *
	 * @return Integer
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	Integer getBacklightSensorValue() throws ResourceException;

	/**
	 * Returns type of backlight sensor
	 *
	 * @return BacklightSensorType
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	BacklightSensorType getBacklightSensorType() throws ResourceException;

	/**
	 * Checks if backlight sensor 4 (sensorvalue on lightpcb) exists.
	 *
	 * @return true, if sensor exists
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	boolean hasBacklightSensor4() throws ResourceException;

	/**
	 * checks if the brightness control via software is enabled.
	 * @return true, if it is enabled, else false
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	boolean isBacklightControlEnabled() throws ResourceException;

	/**
	 * sets the brightness control via software to enabled or disabled.
	 * @param enabled
	 * 				true, if it has to set enabled
	 * @return true, if it is enabled, else false
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	boolean setBacklightControlEnabled(boolean enabled) throws ResourceException;

	/**
	 * Some backlight sensor have to be calibrated.
	 *
	 * @return true, if backlight sensor calibration is required.
	 * @throws ResourceException
	 *           if communication with device failed.
	 */
	boolean isBacklightSensorCalibrationRequired() throws ResourceException;

}
