package com.garrolor.mdev.libmddll.lxcan;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.colour;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class offers measurement capabilities to the Wellhofer LX-Can Luminance sensor.
 * For this purpose it calls its native library through LibMDDLL.
 * @see AbstractLibMDDevice
 */
public class LXCan extends AbstractLibMDDevice {

	public LXCan(LXCanSetting setting) {
		super(setting);
	}

	/**
	 * Device identifier handed to MDOpen to select this sensor in the shared native library; every
	 * device class here uses its own value.
	 */
	final int LXCAN = 150;

	@Override
	public void cleanUp() throws ResourceException {
		// MDClose takes the whole handle array; any nonzero code becomes a ResourceException
		// carrying that code in hex.
		int err = LibMDDLL.LibMD.MDClose(deviceHandle);
		if (err != 0) {
			throw new ResourceException(convertIntToHexString(err));
		}
	}

	@Override
	public boolean doOpen() {
		// Only a zero return counts as opened; later calls read the handle from element 0 of this
		// array.
		return (LibMDDLL.LibMD.MDOpen(LXCAN, deviceHandle) == 0);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * On LX-Can this method ignores its input as only one distance mode is
	 * supported.
	 */
	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this, "LXCan#setDistanceMode is not supported!");
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * On the LXCan this method will always return {@link DistanceMode#DISTANCE}
	 * .
	 */
	@Override
	protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
		// A new set is built on each call, so a caller changing it does not affect later results.
		Set<DistanceMode> modes = new HashSet<DistanceMode>();
		modes.add(DistanceMode.DISTANCE);
		return modes;
	}

	@Override
	public final String getDeviceType() {
		return "LXCan";
	}

	@Override
	public final String getManufacturer() {
		return "Wellhofer";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.LX_CAN;
	}

	@Override
	public boolean isColorDevice() {
		return false;
	}

	@Override
	public boolean isZeroCalibrationSupported() {
		return false;
	}

	@Override
	public LuminanceValue measure() throws ResourceException {
		colour[] md = new colour[1];
		md[0] = new colour();

		// Wait before reading the measurement from the device
		ThreadHelper.uninterruptableSleep(2000L);

		// Every measurement blocks for at least two seconds before this read, and interrupts do
		// not shorten the wait.
		int err = LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
		if (err != 0) {
			throw new ResourceException(convertIntToHexString(err));
		}
		return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}

	@Override
	public void resetDevice() throws ResourceException {

	}

}
