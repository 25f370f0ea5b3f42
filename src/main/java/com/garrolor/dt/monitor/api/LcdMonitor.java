package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * This is the interface of a LCD monitor.
 * It is based on the interface of all monitors.
 */
public interface LcdMonitor extends Monitor {

	/**
	 * Returns the time the monitor needs to stabilize the backlight.
	 * <P>
	 * Returns 0 if no time is needed or the monitor is currently not ready.
	 * 
	 * @return stable backlight time, 0 if not supported
	 * @throws ResourceException if an internal exception occurs.
	 */
	long getBacklightStableTimeInMillis() throws ResourceException;

	/**
	 * Returns the current backlight response function of the monitor.
	 * @return backlight response function of monitor
	 * @throws ResourceException if an internal exception occurs.
	 */
	BacklightResponseFunction getBacklightResponseFunction() throws ResourceException;
	
	/**
	 * Returns the backlight response function of the monitor for a specified Luminance Correction State.
	 * @param luminanceCorrectionState the Luminance Correction State for which the backlight response should be returned
	 * @return backlight response function of monitor for the specified Luminance Correction State
	 * @throws ResourceException if an internal exception occurs.
	 */
	BacklightResponseFunction getBacklightResponseFunction(LuminanceCorrectionState luminanceCorrectionState) throws ResourceException;
	
	/**
	 * Returns the technology used for the backlight.
	 * @return used backlight technology
	 * @throws ResourceException if an internal exception occurs.
	 */
	BacklightTechnology getBacklightTechnology() throws ResourceException;

	/**
	 * @return true if features associated with a backlight sensor are used
	 * @throws ResourceException if an internal exception occurs.
	 */
	boolean hasBacklightSensor4() throws ResourceException;

	/**
	 * Returns the status of the internal luminance control.
	 * @return true if internal control is valid, false otherwise
	 * @throws ResourceException if an internal exception occurs.
	 */
	boolean isBacklightControlEnabled() throws ResourceException;
	
	/**
	 * Enables or disables the internal luminance control of the monitor.
	 * @param enable true for enabling backlight control, false of disabling
	 * @throws ResourceException if an internal exception occurs.
	 * 
	 * @return true if the monitor was brightness corrected previously
	 */
	boolean setBacklightControlEnabled(boolean enable) throws ResourceException;
	
	/**
	 * Returns the <em>standard</em> time the backlight is on, for ex. between 2 Normalization calls.<br>
	 * 
	 * Modern monitors won't increment the backlight on-time when they're in Standby or Suspend mode.<br>
	 * Modern monitors won't increment the backlight on-time when they're unplugged from mains voltage.
	 * 
	 * @return the standard backlight on-time
	 * @see #getCurrentBacklightOnTime()
	 */
	Duration getBacklightOnTime() throws ResourceException;
	
	/**
	 * Sets the backlight response function of the monitor.
	 * @param backlightResponseFunction backlight response function of monitor
	 * @throws ResourceException if an internal exception occurs.
	 */
	void setBacklightResponseFunction(BacklightResponseFunction backlightResponseFunction) throws ResourceException;

	/**
	 * Returns the current time the backlight is on, beginning with the last factory reset.
	 * 
	 * Modern monitors will increment the backlight on-time even if they're in standby or suspend mode.<br>
	 * Modern monitors will increment the backlight on-time even if they're unplugged from mains voltage.
	 * 
	 * @return current backlight on-time
	 * @see #getBacklightOnTime()
	 */
	Duration getCurrentBacklightOnTime() throws ResourceException;
}
