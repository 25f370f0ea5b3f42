package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;

import java.awt.Color;

/**
 * Interface to define the capabilities of EIZO measurement devices.
 *
 */
public interface EizoMDevCapability {

	/**
	 * Capability properties.
	 *
	 */
	public enum EizoMDevProperty {
		/** Indicates presence of EcoViewSense. */
		ECO_VIEW_SENSE,

		/** Indicates presence of Integrated front sensor. */
		MEASURE_FRONT_ILLUMINANCE,

		/** Indicates presence of Integrated upper sensor. */
		MEASURE_UPPER_ILLUMINANCE,

		/** Indicates presence of XYZ measurement function. */
		MEASURE_XYZ,

		/** Indicates presence of RGB measurement function. */
		MEASURE_RGB,

		/** Indicates presence of measurement of brightness value. */
		MEAURE_COUNT_VALUE,

		/** Indicates presence of measurement of brightness value without correction. */
		MEASURE_WITH_NO_CORRELATION
	}

	/**
	 * Measure mode.
	 *
	 */
	public enum MeasureMode {
		/** Set measure mode to measure XYZ. */
		MEASURE_MODE_XYZ,

		/** Set measure mode to measure RGB. */
		MEASURE_MODE_RGB,

		/** Set measure mode to measure brightness value. */
		MEASURE_MODE_COUNT,

		/** Set measure mode to measure brightness value without correction. */
		MEASURE_MODE_NOCRR_XYZ
	}

	/**
	 * Get access object to EcoViewSense
	 *
	 * @return access object to EcoViewSense
	 * @throws ResourceException
	 */
	public EcoViewSenseAccess getEcoViewSenseAccess() throws ResourceException;

	/**
     * 各機能の利用可否情報を返す.<BR>
     *
     * @param property 確認する機能
     * @return true:Available, false:Unavailable
     */
    public boolean isAvailableCapability(EizoMDevProperty property);

    /**
     * Front illuminance (lx) for IFS.
     *
     * @return front illuminance by IFS
     * @throws ResourceException
     */
    public Double measureFrontIlluminance() throws ResourceException;

    /**
     * 計測したカウント値を返す.<BR>
     *
     * @return CountValue
     * @throws ResourceException
     */
    public CountValue measureCountValue() throws ResourceException;

    /**
     * 計測したRGB値を返す.<BR>
     *
     * @return ColorLuminescence
     * @throws ResourceException
     */
    public ColorLuminescence measureRGB() throws ResourceException;

    /**
     * Upper illuminance (lx).
     *
     * @return upper illuminance
     * @throws ResourceException
     */
    public Double measureUpperIlluminance() throws ResourceException;

    /**
     * 補正なしで計測したXYZ値を返す.<BR>
     *
     * @return XYZ
     * @throws ResourceException
     */
    public LuminanceValue measureWithNoCorrelation() throws ResourceException;

    /**
     * Integrated front sensor calibration window.
     *
     * @param status window status
     * @param calibrationWindowColor window color
     * @return result
     * @throws ResourceException
     */
    public boolean setIFSCalibrationWindow(IFSWindowStatus status, Color calibrationWindowColor) throws ResourceException;

    /**
     * Opens or closes the sensor arm.
     *
     * @param open true to open, false to close
     * @return true if the requested state was reached
     * @throws ResourceException
     */
    public boolean setArmed(boolean open) throws ResourceException;



    /**
     * Integrated front sensor calibration window status.
     *
     */
    public enum IFSWindowStatus {
    	/**
    	 * Passed as the status of setIFSCalibrationWindow together with the window colour.
    	 */
    	WINDOW_OFF,
		/**
		 * Constants have ordinals 0, 1, 2 in this order, so inserting or reordering them changes
		 * any ordinal-based use.
		 */
		WINDOW_NORMAL,
		WINDOW_FULL
    }
}
