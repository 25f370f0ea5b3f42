package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.StationaryMeasurementDevice;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.mdev.eizo.ColorLuminescence;
import com.garrolor.dt.mdev.eizo.CountValue;
import com.garrolor.dt.mdev.eizo.EizoMDevCapability;
import com.garrolor.dt.mdev.eizo.G2EcoViewSenseAccess;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.LibmSensorDLL;
import com.garrolor.mdev.libmddll.api.colour;
import com.sun.jna.NativeLong;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Swing Sensor G2
 *
 */
public class SwingSensorG2 extends AbstractLibMDDevice implements StationaryMeasurementDevice,
		EizoMDevCapability, ZeroCalibrationCapability{

	final int EizoSensorG2 = 9;
	/**
	 * Starts true, so the first measure() performs the zero calibration. Only
	 * performZeroCalibration() clears it, and nothing shown sets it back to true, even after cleanUp().
	 */
	boolean isZeroCalibrationNeeded = true;

	public SwingSensorG2(SwingSensorG2Setting setting) {
		super(setting);
	}


	/**
	 * Clean up device.
	 *
	 * Close measurement device connection
	 */
	@Override
	public void cleanUp() throws ResourceException {
		// A zero handle means the device was never opened, so both retraction and close are
		// skipped.
		if (this.deviceHandle[0].longValue() != 0) {
			//take in the arm before closing
	        try {
	        	// A failure to retract is only printed, so MDClose still runs.
	        	setArmed(false);
	        } catch (ResourceException e) {
				System.out.println(e.getMessage());
			}

			// MDClose gets the whole handle array, while the other calls pass only its element.
			int err = LibMDDLL.LibMD.MDClose(deviceHandle);
			if (err != 0) {
				throw new ResourceException(convertIntToHexString(err));
			}
		}
	}

	/**
	 * open measurement device connection
	 */
	@Override
	public boolean doOpen() throws ResourceException {
		// The device id setting must parse as an int. Otherwise NumberFormatException is thrown
		// instead of ResourceException.
		int err = LibMDDLL.LibMD.MDOpenWithIndividualID(Integer.parseInt(this.getDeviceSetting().getDeviceId()), deviceHandle);
        if (err == 0) {
        	return true;
        }
		return false;
	}

	/**
	 * get device type
	 */
	@Override
	public final String getDeviceType() {
		return "Swing Sensor G2";
	}

	/**
	 * get eco view sense access
	 */
	@Override
	public EcoViewSenseAccess getEcoViewSenseAccess() throws ResourceException {
		return new G2EcoViewSenseAccess(deviceHandle);
	}

	/**
	 * get manufacturer
	 */
	@Override
	public final String getManufacturer() {
		return "EIZO";
	}

	/**
	 * get device type
	 */
	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.SWING_SENSOR_G2;
	}

	@Override
	public boolean isAvailableCapability(EizoMDevProperty property) {
		// Any constant not listed falls through to false.
		switch (property) {
		case ECO_VIEW_SENSE:
			return true;
		case MEASURE_XYZ:
			return true;
		case MEASURE_UPPER_ILLUMINANCE:
			return true;
		case MEASURE_FRONT_ILLUMINANCE:
			return true;

			/* are not supported */
		case MEASURE_RGB:
			return false;
		case MEAURE_COUNT_VALUE:
			return false;
		case MEASURE_WITH_NO_CORRELATION:
			return false;
		}
		return false;
	}

	/**
	 * is color device
	 */
	@Override
	public boolean isColorDevice() {
		return true;
	}

	/**
	 * is Zero Calibration Supported.
	 * @return true
	 */
	@Override
	public boolean isZeroCalibrationSupported() {
		return true;
	}


	/**
	 * measure xyz
	 */
	@Override
	public LuminanceValue measure() throws ResourceException {
		if(isZeroCalibrationNeeded){
			performZeroCalibration();
		}

		// The arm is taken out before every measurement. It stays out until setArmed(false),
		// cleanUp() or performZeroCalibration().
		setArmed(true);

		colour md[] = new colour[1];
		md[0] = new colour();

		int err = LibMDDLL.LibMD.MDMeasureXYZ(deviceHandle[0], md);
        if (err != 0) {
            throw new ResourceException(convertIntToHexString(err));
        }
        // LuminanceValue takes Y first, then the x and y chromaticity.
        return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
	}

	/**
	 * measure count value
	 * This is not supported.
	 */
	@Override
	public CountValue measureCountValue() throws ResourceException {
		// Unsupported measurements return null rather than throwing, so callers must check for
		// null.
		System.err.println("G2 sensor doesn't support measureCountValue.");
		return null;
	}

	/**
	 * measure front illuminance
	 */
	@Override
	public Double measureFrontIlluminance() throws ResourceException {
        // Takes two readings through the HID handle and returns the larger. For example, 120.5 and
        // 118.0 give 120.5. If either call fails, it throws and no value is returned.
        int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHandle[0]);
        double firstIlluminance[] = new double[1];
        int err = LibmSensorDLL.LibSensor.CSSG2H_MeasureFrontIlluminanceByLux(hidhandle, firstIlluminance);
        if(err != 0){
        	throw new ResourceException(convertIntToHexString(err));
        }
        double secondIlluminance[] = new double[1];
        err = LibmSensorDLL.LibSensor.CSSG2H_MeasureFrontIlluminanceByLux(hidhandle, secondIlluminance);
        if(err != 0){
        	throw new ResourceException(convertIntToHexString(err));
        }
        return firstIlluminance[0] > secondIlluminance[0] ? firstIlluminance[0] : secondIlluminance[0];
	}

	/**
	 * measure RGB
	 * This is not supported.(Front Sensor)
	 */
	@Override
	public ColorLuminescence measureRGB() throws ResourceException {
		System.err.println("G2 front sensor doesn't support measureRGB().");
		return null;
	}

	/**
	 * measure upper illuminance
	 */
	@Override
	public Double measureUpperIlluminance() throws ResourceException {
        // Same rule as the front sensor: two readings, the larger wins, and any non-zero error
        // code throws.
        int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHandle[0]);
        double firstIlluminance[] = new double[1];
        int err = LibmSensorDLL.LibSensor.CSSG2H_MeasureUpperIlluminanceByLux(hidhandle, firstIlluminance);
        if(err != 0){
        	throw new ResourceException(convertIntToHexString(err));
        }
        double secondIlluminance[] = new double[1];
        err = LibmSensorDLL.LibSensor.CSSG2H_MeasureUpperIlluminanceByLux(hidhandle, secondIlluminance);
        if(err != 0){
        	throw new ResourceException(convertIntToHexString(err));
        }
        return firstIlluminance[0] > secondIlluminance[0] ? firstIlluminance[0] : secondIlluminance[0];
	}

	/**
	 * measure with no correlation
	 * This is not supported.
	 */
	@Override
	public LuminanceValue measureWithNoCorrelation() throws ResourceException {
		System.err.println("SwingSensorG2 rdoesn't support measureWithNoCorrelation.");
		return null;
	}

	/**
	 * reset device
	 */
	@Override
	public final void resetDevice() {
	}

	/**
	 * This function reset mode of device.
	 * This set mode to Medical calibration
	 */
	public final void resetToMedicalType() throws ResourceException {
        int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHandle[0]);
        int err = LibmSensorDLL.LibSensor.MSENSOR_Reset(hidhandle, 3);
        if(err != 0){
        	throw new ResourceException(convertIntToHexString(err));
        }
	}

	/**
	 * Set Armed function
	 * Take in/out arm
	 */
	@Override
	public boolean setArmed(boolean open) throws ResourceException {
		int err;
		// True takes the arm out and false takes it in. It never returns false: errors throw.
		if(open){
			 err = LibMDDLL.LibMD.MDTakeOutArm(deviceHandle[0]);
		}else{
			 err = LibMDDLL.LibMD.MDTakeInArm(deviceHandle[0]);
		}

        if (err != 0) {
            throw new ResourceException(convertIntToHexString(err));
        }
        return true;
	}

	/**
	 * set distance mode
	 * This is not supported
	 */
	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this, "G2#setDistanceMode is not supported!");
	}

	/**
	 * set IFS calibration window
	 * This is not supported.
	 */
	@Override
	public boolean setIFSCalibrationWindow(IFSWindowStatus status, Color color)
			throws ResourceException {
		System.err.println("SwingSensorG2 has no capability to set HiddenArea.");
		return false;
	}

	/**
     * check is connected or not
     * @return return true if connected.
     */
    @Override
	protected final boolean doCheckConnection() {
		if (this.deviceHandle[0].longValue() != 0) {
			if (LibMDDLL.LibMD.MDIsValidConnection(deviceHandle[0])) {
				return true;
			}
		}
		// Replaces the handle array so the stale handle is not used again. The new element starts
		// as zero.
		this.deviceHandle = new NativeLong[] { new NativeLong(0) };
		return false;

	}

    /**
     * @return supported distance modes
     */
	@Override
	protected Collection<DistanceMode> doGetSupportedDistanceModes() {
		final Set<DistanceMode> modes = new HashSet<DistanceMode>();
		// SURFACE is the only mode. setDistanceMode() ignores its argument.
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

	@Override
	public boolean isZeroCalibrationNeeded() throws ResourceException {
		return isZeroCalibrationNeeded;
	}

	@Override
	public void performZeroCalibration() throws ResourceException {
		//take in the arm before calibrating
        setArmed(false);
        int err = LibMDDLL.LibMD.MDCalibrate(deviceHandle[0]);
		if (err != 0) {
			// Closes the connection before throwing, so the flag stays true and the device must be
			// reopened before calibrating again.
			cleanUp();
			throw new ResourceException(convertIntToHexString(err));
		}
		// Cleared only after MDCalibrate returns 0.
		isZeroCalibrationNeeded = false;
	}
}
