/*
 * Drives a sensor with a movable arm through two native bindings. LibMDDLL handles opening, arm
 * movement, XYZ measurement and zero calibration, and LibEizoG1DLL handles front illuminance
 * through the HID handle that LibMDDLL reports. The sensor is opened by the numeric id in its
 * setting, and the handle array kept by the base class is shared by every native call. Measuring
 * and calibrating first extend the arm, and clean-up retracts it before closing. Only front
 * illuminance and XYZ are reported as available capabilities; the other capability methods print a
 * message and return null or false.
 */
package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.mdev.eizo.ColorLuminescence;
import com.garrolor.dt.mdev.eizo.CountValue;
import com.garrolor.dt.mdev.eizo.EizoMDevCapability;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibEizoG1DLL;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.colour;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;



public class BuiltInSwingSensorG1 extends AbstractLibMDDevice implements ZeroCalibrationCapability ,EizoMDevCapability {

	final int BuiltInSwingSensorG1 = 10;
	
	
	public BuiltInSwingSensorG1(BuiltInSwingSensorG1Setting deviceSetting) {
		super(deviceSetting);
	}

	
	@Override
	public void cleanUp() throws ResourceException {
		// The arm is retracted before the handle is closed; an error there throws before MDClose
		// runs.
		setArmed(false);
		int err = LibMDDLL.LibMD.MDClose(deviceHandle);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
	}

	@Override
	public boolean doOpen() {
		// The device id string from the setting is parsed as an int, so a non-numeric id throws
		// NumberFormatException before any native call.
		int err=LibMDDLL.LibMD.MDOpenWithIndividualID(Integer.parseInt(getDeviceSetting().getDeviceId()), deviceHandle);
		return ((err==0)? true:false);
	}

	@Override
	public final String getDeviceType() {
		return "Built-In Swing Sensor G1";
	}

	@Override
	public EcoViewSenseAccess getEcoViewSenseAccess() throws ResourceException {
		System.err.println("G1 has no capability to get EcoViewSenseAccess .");
		return null;
	}

	@Override
	public final String getManufacturer() {
		return "EIZO";
	}

	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.SWING_SENSOR_G1;
	}

	@Override
	public boolean isAvailableCapability(EizoMDevProperty property) {
		// Answers true only for MEASURE_FRONT_ILLUMINANCE and MEASURE_XYZ; every other property,
		// listed or not, falls through to false.
		switch (property) {
		case MEASURE_FRONT_ILLUMINANCE:
		case MEASURE_XYZ:
			return true;
		case ECO_VIEW_SENSE:
		case MEASURE_RGB:
		case MEASURE_UPPER_ILLUMINANCE:
		case MEASURE_WITH_NO_CORRELATION:
		case MEAURE_COUNT_VALUE:
		default:
			return false;
		}
		
	}

	@Override
	public boolean isColorDevice() {
		return false;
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
		
		// The arm is extended before each reading, and an error there aborts the measurement with
		// a ResourceException.
		setArmed(true);
		
		colour[] md = new colour[1];
		md[0] = new colour();
		// Fills the pre-built colour natively; xyz.Y, then xyz.x and xyz.y, build the result.
		int err= LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
		return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}

	@Override
	public CountValue measureCountValue() throws ResourceException {
		// Reported unavailable by isAvailableCapability; like the other unsupported measurement
		// methods, it returns null after a message to standard error.
		System.err.println("G1 has no capability to measure CountValue.");
		return null;
	}

	@Override
	public Double measureFrontIlluminance() throws ResourceException {
		// The MD handle is translated into the HID handle that the G1 library takes; the reading
		// arrives through the one-element array.
		int hidhandle =LibMDDLL.LibMD.MDGetHIDHandle(deviceHandle[0]);
		double[] illuminance = new double[1];
		int err = LibEizoG1DLL.LibG1.BISSG1_MeasureIlluminance(hidhandle,illuminance);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
		return illuminance[0];
	}

	@Override
	public ColorLuminescence measureRGB() throws ResourceException {
		System.err.println("G1 has no capability to measure RGB.");
		return null;
	}

	@Override
	public Double measureUpperIlluminance() throws ResourceException {
		System.err.println("G1  sensor has no capability to measure illuminance with upper senor.");
		return null;
	}

	@Override
	public LuminanceValue measureWithNoCorrelation() throws ResourceException {
		System.err.println("G1  sensor has no capability to measure Luminance with no correlation.");
		return null;
	}

	@Override
	public void performZeroCalibration() throws ResourceException {

		// Calibration also extends the arm first, so the sensor is out for both calibration and
		// measurement.
		setArmed(true);
		int err=LibMDDLL.LibMD.MDCalibrate(deviceHandle[0]);
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
	}
	
	@Override
	public final void resetDevice() {


	}
	
	

	@Override
	public boolean setArmed(boolean open) throws ResourceException {

		// true extends the arm with MDTakeOutArm and false retracts it with MDTakeInArm; success
		// returns true and failure throws, so the result is never false.
		int err= open?LibMDDLL.LibMD.MDTakeOutArm(deviceHandle[0]):LibMDDLL.LibMD.MDTakeInArm(deviceHandle[0]);	
		if(err!=0)throw new ResourceException(convertIntToHexString(err));
		return true;
	}
	
	@Override
	public void setDistanceMode(DistanceMode distanceMode){
		LogHelper.info(this, "BuiltInSwingSensorG1#setDistanceMode is not supported!");
	
	}

	@Override
	public boolean setIFSCalibrationWindow(IFSWindowStatus status, Color color)
			throws ResourceException {
		// Unsupported here; returns false without calling the device.
		System.err.println("BuiltInSwingSensorG1 has no capability to set HiddenArea.");
		return false;
	}


	@Override
	protected Collection<DistanceMode> doGetSupportedDistanceModes() {
		Set<DistanceMode> modes = new HashSet<DistanceMode>();
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

}
