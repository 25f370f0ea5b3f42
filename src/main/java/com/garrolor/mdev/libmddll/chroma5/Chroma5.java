/*
 * Drives a colour measurement device through the native LibMD bindings. Each device API call maps
 * onto an MD* function, and all of them share the handle array kept by the base class. doOpen must
 * succeed before the other calls, which read the handle's first element, and cleanUp closes it.
 * Each native call returns an error code where zero means success. A non-zero code is thrown as a
 * ResourceException carrying the code in hex, except in the monitor-change hooks, which only print
 * to standard error.
 */
package com.garrolor.mdev.libmddll.chroma5;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.colour;

import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class Chroma5 extends AbstractLibMDDevice implements ZeroCalibrationCapability {
	/**
	 * Device code passed as the first argument to MDOpen.
	 */
	final int CHROMA5 = 8;
	
	public Chroma5(Chroma5Setting deviceSetting) {
		super(deviceSetting);
	}

	@Override
	public void cleanUp() throws ResourceException {
		int err = LibMDDLL.LibMD.MDClose(deviceHandle);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
	}

	@Override
	public boolean doOpen() {
		// The whole handle array is passed here and to MDClose, while every other call reads only
		// its first element; the result is just whether the code was zero.
		int err=LibMDDLL.LibMD.MDOpen(CHROMA5, deviceHandle);
		return ((err==0)? true:false);
	}

	@Override
	public final String getDeviceType() {
		return "Chroma5";
	}

	public GregorianCalendar getLastCalibrationDate() throws ResourceException {
		String option = "OPT_CALDATE";
		long[] time = new long[1];
		int err=LibMDDLL.LibMD.MDGetDeviceOptionValue(deviceHandle[0], option, time);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
		GregorianCalendar cal = new GregorianCalendar();
		// The option value is treated as seconds since the epoch and scaled to milliseconds, so a
		// value of 1 becomes 1000 ms.
		cal.setTimeInMillis(time[0]*1000);
		return cal;
	}
	@Override
	public final String getManufacturer() {
		return "GretagMacbeth ";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.CHROMA5;
	}

	@Override
	public boolean isColorDevice() {
		return true;
	}

	@Override
	public boolean isZeroCalibrationNeeded() throws ResourceException {
		return LibMDDLL.LibMD.MDIsCalibrationNecessary(deviceHandle[0]);
	}

	@Override
	public boolean isZeroCalibrationSupported() {
		return true;
	}

	@Override
	public LuminanceValue measure() throws ResourceException {
		// The one-element array holds a pre-built colour that the native call fills;
		// LuminanceValue receives xyz.Y first, then xyz.x and xyz.y.
		colour[] md = new colour[1];
		md[0] = new colour();
		int err= LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
		return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}

	@Override
	public void performZeroCalibration() throws ResourceException {

		int err=LibMDDLL.LibMD.MDCalibrate(deviceHandle[0]);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));

	}
	@Override
	public void resetDevice() throws ResourceException {
	}
	
	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		// The requested mode is ignored; only an info message is logged, and SURFACE stays the
		// sole supported mode.
		LogHelper.info(this, "Chroma5#setDistanceMode is not supported!");
		
	}

	@Override
	protected Collection<DistanceMode> doGetSupportedDistanceModes() {
		Set<DistanceMode> modes = new HashSet<DistanceMode>();
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

	@Override
	protected void onMonitorColorTypeChanged() {
		String option = "OPT_CALMODE";
		int err=0;
		// COLOR writes 1 and GRAYSCALE writes 0 to OPT_CALMODE; any other type prints a message
		// and returns before the error check, and a non-zero code is only printed, never thrown.
		switch (getMonitorColorType()) {
		case COLOR:

			err=LibMDDLL.LibMD.MDSetDeviceOptionValue(deviceHandle[0], option, 1L);
			break;
		case GRAYSCALE:
			err=LibMDDLL.LibMD.MDSetDeviceOptionValue(deviceHandle[0], option, 0L);
			break;
		default:
			System.err.println("The specified monitor color type isn't color or gray scale!");
			return;
		}
		if(err!=0)System.err.println("onMonitorColorTypeChanged is missed.");
	}

	@Override
	protected void onMonitorTechnologyChanged() {
		String option = "OPT_DISPLAY_TYPE";
		int err=0;
		// Same scheme for OPT_DISPLAY_TYPE: CRT writes 1 and LCD writes 0, other technologies
		// return early, and failures are only printed.
		switch (getMonitorTechnology()) {
		case CRT:
			err=LibMDDLL.LibMD.MDSetDeviceOptionValue(deviceHandle[0], option, 1L);
			break;
		case LCD:
			err=LibMDDLL.LibMD.MDSetDeviceOptionValue(deviceHandle[0], option, 0L);
			break;
		default:
			System.err.println("The specified monitor technology isn't LCD or CRT!");
			return;
		}
		if(err!=0)System.err.println("onMonitorTechnologyChanged is missed.");

	}



}
