/*
 * Carries the identity of one monitor (its Monitor object, manufacturer, model name and serial
 * number), fixed once by the constructor and read back through getters. Subclasses supply every
 * other value a calibration history record needs through the abstract getters: execution date,
 * user, host and graphics card details, display mode, measurement device, backlight sensor value,
 * gamma model and internal sensor data. convertGammaModelType turns a gamma model, such as the one
 * getGammaModelData returns, into one of the short display function codes declared here.
 */
package com.garrolor.radics5.egdCalibration.history;

import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

import java.util.Date;

public abstract class AbstractHistoryDataProvider {
    /**
     * There are no setters, so these four values stay as the constructor set them, and any of them
     * may be null if the caller passed null.
     */
    private Monitor monitor = null;
	private String manufacturer = null;
	private String monitorName = null;
	private String serialNumber = null;
	
	public final static String DEFAULT_USER = "RadiCS";
	
	/** DisplayFunction */
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_DICOM = 0;
	/**
	 * Codes run from 0 to 7 and are boxed Short constants; convertGammaModelType unboxes them to
	 * int when it assigns them to its result.
	 */
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_CIE = 1;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_EXP = 2;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_LOG_LINEAR = 3;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_LINEAR = 4;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_NATIVE = 5;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_USER_DEFINABLE = 6;
	public static final Short T_CALIBRATION_TARGET_DISPLAY_FUNCTION_USER_DEFINABLE_RADINETPRO = 7;
	
	/**
	 * Constructor which sets monitor, monitor name, manufacturer and serial number.
	 * @param monitor Monitor object.
	 * @param manufacturer Manufacturer.
	 * @param monitorName Monitor Name.
	 * @param serialNumber Monitor's serial number.
	 */
    public AbstractHistoryDataProvider(Monitor monitor, String manufacturer, String monitorName, String serialNumber) {
        this.monitor = monitor;
        this.manufacturer = manufacturer;
        this.monitorName = monitorName;
        this.serialNumber = serialNumber;
    }

	public Monitor getMonitor() {
		return monitor;
	}

	public String getManufacturer() {
	    return this.manufacturer;
	}
	
	public String getMonitorName() {
        return this.monitorName;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

	/**
	 * Converts the Gamma model type to a gamma curve number of DB.
	 * @param gammaModelData Gamma model data.
	 * @return A gamma curve number of DB.
	 */
	public int convertGammaModelType(GammaModelData gammaModelData) {
		// Starts at DICOM (0), so any gamma model type without its own case falls through the
		// empty default branch and still yields 0.
		int ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_DICOM; 
		
		// Switching on an enum means a null type from getGammaModelType throws
		// NullPointerException, and so does a null gammaModelData argument.
		switch (gammaModelData.getGammaModelType()) {
		case CIE_1976:
			ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_CIE;
			break;
		case DICOM:
			ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_DICOM;
			break;
		case GAMMA_FUNCTION:
			// in Gamma Function, if gamma equal 1, it is Linear
			if (gammaModelData.getGammaValue() != 1.0) {
				ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_EXP;
			} else {
				ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_LINEAR;
			}
			break;
		case LOGARITHMIC_LUMINANCE_LINEAR:
			ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_LOG_LINEAR;
			break;
		case ORIGINAL:
			ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_NATIVE;
			break;
		case USERDEFINED:
			ret = T_CALIBRATION_TARGET_DISPLAY_FUNCTION_USER_DEFINABLE;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	public abstract Date getExecuteDate();

	public abstract String getUser();

	public abstract long getOperatingTime();

	public abstract String getComputerName();

	public abstract String getCardName();

	public abstract String getCardMaker();

	public abstract String getCardSerialNo();

	public abstract String getCardDriverName();

	public abstract String getCardDriverVersion();

	public abstract Integer getMonitorWidth();

	public abstract Integer getMonitorHeight();

	public abstract Integer getColorDepth();

	public abstract Integer getHorizonralFrequency();

	public abstract Integer getVerticalFrequency();

	public abstract boolean isMeasurementDeviceUsed();
	
	public abstract boolean isMeasurementDeviceInfoAvailable();

	public abstract String getMeasurementDeviceName();

	public abstract String getMeasurementDeviceSerialNumber();

	public abstract Long getBacklightSensorValue();

	/**
	 * This is the only data getter here declared to throw ResourceException, so callers gathering
	 * a full record must handle it.
	 */
	public abstract GammaModelData getGammaModelData() throws ResourceException;
	
	public abstract InternalCalibrationSensorData getInternalCalibrationSensorData();	

	/**
	 * It is protected, unlike the other abstract getters, so only subclasses and classes in this
	 * package can reach the timing data.
	 */
	protected abstract Timing getTiming();

}
