package com.garrolor.mdev.libmddll.pehamed;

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
 * This class offers measurement capabilities to the pehamed CD-Lux Luminance sensor.
 * For this purpose it calls its native library through LibMDDLL.
 * @see AbstractLibMDDevice
 */
public class CDlux extends AbstractLibMDDevice {

	/**
	 * Device identifier handed to MDOpen; as an expression, a plain CDlux means this int, not the
	 * class.
	 */
	final int CDlux = 153;

	public CDlux(CDluxSetting setting){
		super(setting);
	}
	
	@Override
	public void cleanUp() throws ResourceException {
		// Unlike the sibling devices, the exception thrown here carries no error code.
		int err = LibMDDLL.LibMD.MDClose(deviceHandle);
		if (err != 0) {
			throw new ResourceException();
		}
	}

	@Override
	public boolean doOpen() {
		// Only a zero return counts as opened; measure later reads the handle from element 0.
		return (LibMDDLL.LibMD.MDOpen(CDlux, deviceHandle) == 0);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * On CDlux this method ignores its input as only one distance mode is
	 * supported.
	 */
	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this, "CDlux#setDistanceMode is not supported!");
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * On CDlux this method will always return {@link DistanceMode#DISTANCE}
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
		return "CD-Lux";
	}

	@Override
	public final String getManufacturer() {
		return "pehamed";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.CD_LUX;
	}

	@Override
	public String getSerialNumberString() {
		// The native library is never asked; this always returns an empty string.
		LogHelper.info(this, "CDlux doesn't support getSerialNumberString method.");
		return "";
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
		
		// A nonzero code fails the measurement with a ResourceException that does not include the
		// code.
		int err = LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
		if (err != 0) {
			throw new ResourceException();
		}
		return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}

	@Override
	public void resetDevice() throws ResourceException {
		
	}
}
