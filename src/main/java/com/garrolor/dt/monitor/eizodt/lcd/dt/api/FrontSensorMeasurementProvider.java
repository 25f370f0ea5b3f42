package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

/**
 *
 * Implements the functionality of the front sensor of an eizo dt lcd.
 * <p>
 * A FrontSensorMeasurementProvider is an abstract class that represents the
 * front sensor functionality of an lcd. Measurements are read from the
 * {@link #getFrontSensor() front sensor} and converted into luminance values
 * by the implementing class.
 * </p>
 *
 * @param <T>
 *            the {@link #getMonitor() monitor} type
 *
 */
public abstract class FrontSensorMeasurementProvider<T extends Monitor> implements LuminanceValueMeasurementProvider {
	/**
	 * Fixed at construction and not null-checked. Manufacturer, name, serial number and device id
	 * are all taken from this monitor.
	 */
	private final T monitor;

	/**
	 *
	 * Creates an {@link FrontSensorMeasurementProvider FrontSensorMeasurementProvider} for a
	 * specified {@link Monitor Monitor}.
	 *
	 * @param monitor
	 *            {@link Monitor Monitor} to create a
	 *            {@link FrontSensorMeasurementProvider FrontSensorMeasurementProvider} for.
	 */
	protected FrontSensorMeasurementProvider(final T monitor) {
		this.monitor = monitor;
	}

	/**
	 *
	 * {@inheritDoc} <p> The measurement device type string is 'Front Sensor'. </p>
	 */
	@Override
	public final String getDeviceType() {
		// Final, so every subclass reports the same device type.
		return "Front Sensor";
	}

	@Override
	public final String getManufacturer() {
		return this.getMonitor().getManufacturer();
	}

	/**
	 *
	 * {@inheritDoc} <p> Returns the lcd name</p>
	 */
	@Override
	public String getProviderName() {
		return this.getMonitor().getDeviceName();
	}

	/**
	 *
	 * {@inheritDoc} <P> The serial number string is composed of the lcd serial number and the
	 * suffix "FS" for "Front Sensor".</P>
	 */
	@Override
	public final String getSerialNumberString() throws ResourceException {
		// A monitor serial "12345678" gives "12345678FS", which keeps the sensor distinct from its
		// monitor.
		return this.getMonitor().getSerialNumberString() + "FS";
	}

	/**
	 * Reads out the luminance from the front sensor
	 */
	@Override
	public final LuminanceValue measure() throws ResourceException {
		// The raw reading has no fixed unit. Turning it into luminance is left to the subclass
		// through computeLuminanceFromSensorValue.
		final Double sensorValue = this.getFrontSensor().readSensorValue();
		// null means the sensor is missing or not running yet.
		if (sensorValue == null) {
			throw new ResourceException("The front sensor gave no reading.");
		}
		return this.computeLuminanceFromSensorValue(sensorValue);
	}

	/**
	 *
	 * {@inheritDoc} <p> The measurement device is a front sensor component of an eizo dt lcd. The
	 * id to identify such a sensor is the identifier of its lcd. The parameter has to be the
	 * same.</p>
	 */
	@Override
	public final boolean isDependingOn(final String deviceId) {
		try {
			// A null deviceId yields false, because String.equals(null) is false.
			return this.getMonitor().getDeviceId().equals(deviceId);
		} catch (final ResourceException e) {
			// A failed read is logged and counts as not dependent, so callers never see the
			// exception.
			LogHelper.error(this, "could not read the provider's deviceId.\n%s", e);
			return false;
		}
	}

	/**
	 *
	 * Performs compution of front sensor value.
	 *
	 * @param sensorValue
	 *            sensor value as raw data
	 * @return luminance value
	 * @throws ResourceException
	 *             on restricted access to devices
	 */
	protected abstract LuminanceValue computeLuminanceFromSensorValue(final double sensorValue) throws ResourceException;

	/**
	 *
	 * Gets the lcd's front sensor.
	 *
	 * @return front sensor
	 * @throws ResourceException
	 *             on restricted access to devices
	 */
	protected abstract FrontSensor getFrontSensor() throws ResourceException;

	/**
	 * Retrieves the monitor that this <code>FrontSensorMeasurementProvider</code> belongs to.
	 *
	 * @return reference to the lcd that this <code>FrontSensorMeasurementProvider</code> belongs
	 *         to.
	 */
	protected final T getMonitor() {
		return this.monitor;
	}

}
