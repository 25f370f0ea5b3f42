/*
 * Drives a UX2 measurement device through the native LibMD library, keeping the native connection
 * in the inherited deviceHandle array. doOpen opens the device, and measure, calibration queries
 * and the calibration-date lookup then use deviceHandle[0], while cleanUp closes it. The library
 * reports whether zero calibration is needed, but this class never performs one, and distance mode
 * cannot be changed from SURFACE.
 */
package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.MDParameterDescription;
import com.garrolor.mdev.libmddll.api.colour;

import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * UX2 measurement device
 */
public class UX2 extends AbstractLibMDDevice implements ZeroCalibrationCapability {

	/**
	 * Passed to MDOpen in doOpen to choose the device; unlike SwingSensorG2, opening ignores the
	 * setting's device id.
	 */
	final int UX2 = 19;

	/**
	 * Constructor
	 *
	 * @param setting UX2Setting
	 */
	public UX2(final UX2Setting setting) {
		super(setting);
	}

	/**
	 * clean up device
	 */
	@Override
	public void cleanUp() throws ResourceException {

		// Any nonzero return code from MDClose becomes a ResourceException carrying the code as a
		// hex string.
		int err = LibMDDLL.LibMD.MDClose(deviceHandle);
		if (err != 0) {
			throw new ResourceException(convertIntToHexString(err));
		}

	}

	@Override
	public boolean doOpen(){

		// Returns true only when MDOpen returns 0; the whole handle array is passed here, while
		// later calls pass only deviceHandle[0].
		return LibMDDLL.LibMD.MDOpen(UX2, deviceHandle) == 0;
	}

	@Override
	public final String getDeviceType() {
		return "UX2";
	}

	/**
	 * @return The date of the last calibration.
	 * @throws ResourceException
	 */
	public GregorianCalendar getLastCalibrationDate() throws ResourceException {
		MDParameterDescription[] desc = new MDParameterDescription[1];
		desc[0] = new MDParameterDescription();
		int err = LibMDDLL.LibMD.MDGetParameterDescription(deviceHandle[0], desc);
		if (err != 0) {
			throw new ResourceException(convertIntToHexString(err));
		}

		// For example, a stored month of 3 becomes 2, which GregorianCalendar reads as March.
		final GregorianCalendar cal = new GregorianCalendar(
				desc[0].date.year,
				// GregorianCalendar uses 0-based month numbers: January is 0
				// dont change anything when month is 0 because there was no date before.
				desc[0].date.month > 0 ? desc[0].date.month - 1 : desc[0].date.month,
				desc[0].date.day,
				desc[0].date.hour,
				desc[0].date.minute);
		return cal;
	}

	@Override
	public final String getManufacturer() {
		return "EIZO ";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.UX2;
	}

	@Override
	public boolean isColorDevice() {
		return true;
	}

	@Override
	public boolean isZeroCalibrationNeeded() throws ResourceException {
		// The answer comes from the library on every call rather than from a field, as in
		// SwingSensorG2.
		return LibMDDLL.LibMD.MDIsCalibrationNecessary(deviceHandle[0]);
	}

	/**
	 * doZeroCalibration is not supported in API
	 * @return false;
	 */
	@Override
	public boolean isZeroCalibrationSupported() {
		return false;
	}

	@Override
	public LuminanceValue measure() throws ResourceException {

		// The one-element array is what the library fills; the result takes Y and the x and y
		// fields of that single entry.
		colour[] md = new colour[1];
		md[0] = new colour();
		int err = LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
		if (err != 0) {
			throw new ResourceException(convertIntToHexString(err));
		}
		return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}



	/**
	 * zeroCalibration is not supported in API
	 * @throws ResourceException
	 */
	@Override
	public void performZeroCalibration() throws ResourceException {
		// Only logs, so a true result from isZeroCalibrationNeeded stays unchanged after this
		// call.
		LogHelper.info(this,"UX2#performZeroCalibration is not supported!");
	}

	@Override
	public void resetDevice() throws ResourceException {

	}

	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this,"UX2#setDistanceMode is not supported!");
	}

	@Override
	protected Collection<DistanceMode> doGetSupportedDistanceModes() {
		final Set<DistanceMode> modes = new HashSet<DistanceMode>();
		// SURFACE is the only mode returned, which matches setDistanceMode ignoring its argument.
		modes.add(DistanceMode.SURFACE);
		return modes;
	}
}
