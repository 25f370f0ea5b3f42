package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.List;

/**
 *
 * Provides functionalities of a front sensor.
 *
 */
public interface FrontSensor {
	/**
	 * Interface fields are implicitly public, static and final. A value of true means the LUT
	 * dependent mode is on when no other setting is given.
	 */
	public static final boolean DEFAULT_LUT_DEPENDENT_MODE = true;

	/**
	 * Return the number of default sensitivity ranges.
	 *
	 * @return the default count of sensitivity ranges
	 */
	int getDefaultSensitivityRangeCount();

	/**
	 *
	 * Returns the default window width.
	 *
	 * Please note that this is only a default value. The implementing class may
	 * not support a window width adoption depending on the monitor. Please
	 * consult the monitor operation manual for this matter.
	 *
	 * @return Default window width in pixels.
	 */
	int getDefaultWindowWidth();

	/**
	 *
	 * Returns the sensitivity of the front sensor.
	 *
	 * @return Sensitivity of the front sensor.
	 * @throws ResourceException
	 *             error reading the sensitivity.
	 */
	int getSensitivity() throws ResourceException;

	/**
	 * Gets the RGB color value of the properties of the front sensor window.
	 *
	 * @return the actual rgb color value. If it is not possible to determine
	 *         the color value {@code null} is returned.
	 * @throws ResourceException
	 *             if it is not possible to read the front sensor window size
	 *             value from the monitor.
	 */
	ColorValue getWindowRgbValue() throws ResourceException;

	/**
	 * @return the actual front sensor window width in pixels from the hardware,
	 *         or {@code null} if it is not available.
	 * @throws ResourceException
	 *             on error.
	 */
	Integer getWindowWidth() throws ResourceException;

	/**
	 *
	 * Returns true if the front sensors LUT dependent mode is available.
	 *
	 * @return true if the LUT dependent mode is available.
	 */
	boolean isLutDependentModeAvailable();

	/**
	 *
	 * Returns true if the front sensors LUT dependent mode is enabled.
	 * <p>
	 * Note: It is recommended to operate in a limited range of values. Please
	 * consult the monitor operation manual for this matter.
	 * </p>
	 *
	 * @return true if the LUT dependent mode is enabled.
	 */
	boolean isLutDependentModeEnabled() throws ResourceException;

	/**
	 *
	 * @return boolean indicating weather a adaptation of the sensitivity can be
	 *         done or not.
	 */
	boolean isSensitivityAdaptionEnabled();

	/**
	 * Programs the window width value to the hardware based to the current used
	 * window width value.
	 *
	 * @throws ResourceException
	 *             if {@code getWindowWidth()} == {@code null}
	 */
	void programWindowWidthValue() throws ResourceException;

	/**
	 *
	 * Read the sensor value.
	 * <p>
	 * The value will count while front sensor is started. A restart of the
	 * sensor may be needed to reset the value.<br>
	 * The range depends on the monitor type. Please consult the monitor
	 * operation manual for this matter.
	 * </p>
	 *
	 * @return double value of the sensors reading or null if monitor doesn't
	 *         support a front sensor or the front sensor was not running yet.
	 * @throws ResourceException
	 *             error reading the value.
	 */
	Double readSensorValue() throws ResourceException;

	/**
	 * Enables the LUT dependent mode.
	 * <p>
	 * Note: It is recommended to operate in a limited range of values. Please
	 * consult the monitor operation manual for this matter.
	 * </p>
	 *
	 * @param lutDependentModeEnabled
	 *            if set to true LUT dependent mode is enabled.
	 */
	void setLutDependentModeEnabled(final boolean lutDependentModeEnabled) throws ResourceException;

	/**
	 *
	 * Programs the sensitivity of the front sensor.
	 *
	 * @param sensitivity
	 *            Sensitivity to program.
	 * @throws ResourceException
	 *             error programming the sensitivity.
	 */
	void setSensitivity(final int sensitivity) throws ResourceException;

	/**
	 * Enables the sensitivity adaptation.
	 * <p>
	 * <b>Warning:</b> This may change the behavior of the monitor.
	 * </p>
	 *
	 * @param enableState
	 *            the enabled state to set
	 */
	void setSensitivityAdaptationEnabled(boolean enableState);

	/**
	 * Sets the sensitivity range list which will be used for computation
	 *
	 * @param sensitivityRanges
	 *            the sensitivity range list to set
	 */
	void setSensitivityRangeList(List<FrontSensorSensitivityRange> sensitivityRanges);

	/**
	 * Sets the RGB color value of the front sensor window.
	 *
	 * @param color
	 *            RGB color value.
	 * @throws ResourceException
	 *             if it is not possible to set the front sensor window color
	 *             value on the monitor.
	 */
	void setWindowColorValue(ColorValue color) throws ResourceException;

	/**
	 * Sets the color value of the front sensor window and programs the value
	 * into a lut parameter if needed.
	 *
	 * @param color
	 *            RGB color value.
	 * @param programToLut
	 *            indicates whether the color property should be programmed into
	 *            the LUT parameter.
	 * @throws ResourceException
	 *             if it is not possible to set the front sensor window color
	 *             value on the monitor.
	 */
	void setWindowColorValue(ColorValue color, boolean programToLut) throws ResourceException;

	/**
	 *
	 * <p>
	 * Sets the front sensor window size.
	 * </p>
	 * <p>
	 * Note: It is recommended to operate in a limited range of values. Please
	 * consult the monitor operation manual for this matter.
	 * </p>
	 *
	 * @param width
	 *            in pixels.
	 * @throws ResourceException
	 *             if it or the color value is not available.
	 */
	void setWindowWidth(final Integer width) throws ResourceException;
}
