package com.garrolor.radics5.egdCalibration.history;

import com.garrolor.dt.commons.quality.data.GammaModelData;

/**
 * <p>Holds the information recorded for a calibration history entry.</p>
 */
public class CalibrationHistoryInfo
{
    /**
     * Plain holder with no validation, and every setter stores its argument as given. Unset int
     * and double fields read as 0, which cannot be told apart from a stored 0.
     */
    private int lutNumber;
    private boolean useExternalSensorFlg;
    private int level;
    /**
     * Held by reference: setGammaModelData keeps the caller's object without copying, so later
     * changes to that object show up here.
     */
    private GammaModelData gammaModelData;
    private int sensor;
    private String sensorSerialNo;
    private String tester;
    /**
     * Starts at -1 rather than 0, so a getOperatingTime of -1 means setOperatingTime was never
     * called, or was called with -1.
     */
    private long operatingTime =-1 ;
    private String computerName;
    private int monitorWidth;
    private int monitorHeight;
    private int horizontalFrequency;
    private int verticalFrequency;
    private int colorDepth;
    private int adValue;
    /**
     * The three ics fields are exposed as getGrayscale/setGrayscale,
     * getMeasuementValue/setMeasuementValue and getCalculatedValue/setCalculatedValue, without the
     * prefix.
     */
    private int icsGrayscale;
    private double icsMeasuementValue;
    private double icsCalculatedValue;
    /**
     * Starts as the empty string, so getExecuteDate returns null only after setExecuteDate(null).
     * The date is kept as text, and this class applies no format to it.
     */
    private String executeDate = "";

	/**
     * <p>Acquires the value of the attribute  LUT number</p>
     * @return It Returns the value of LUT Number
     */
    public int getLutNumber() {
        return lutNumber;
    }

    /**
     * <p>Set the value of the attribute LUT Number.</p>
     * @param lutNumber
     */
    public void setLutNumber(int lutNumber) {
        this.lutNumber = lutNumber;
    }
    
    /**
     * <p> use of external  flag </p>
     * @return It Returns the value of  use of external  flag.
     */
    public boolean isUseExternalSensorFlg() {
		return useExternalSensorFlg;
	}

    /**
     * <p>Set the value of the attribute use of external  flag.</p>
     * @param useExternalSensorFlg
     */
	public void setUseExternalSensorFlg(boolean useExternalSensorFlg) {
		this.useExternalSensorFlg = useExternalSensorFlg;
	}
    
    /**
     * <p> Gamma model  data </p>
     * @return It Returns the value of  Gamma model  data.
     */
    public GammaModelData getGammaModelData() {
		return gammaModelData;
	}
	
	/**
     * <p>Set the value of the attribute Gamma model  data.</p>
     * @param gammaModelData
     */
	public void setGammaModelData(GammaModelData gammaModelData) {
		this.gammaModelData = gammaModelData;
	}
    
	/**
     * <p> Sensor </p>
     * @return It Returns the value of  sensor.
     */
    public int getSensor() {
		return sensor;
	}
	
	/**
     * <p>Set the value of the attribute sensor.</p>
     * @param sensor
     */
	public void setSensor(int sensor) {
		// The sensor code is a plain int and is not checked against any set of values.
		this.sensor = sensor;
	}

    
	/**
     * <p> Sensor serial number </p>
     * @return It Returns the value of  sensor serial number.
     */
    public String getSensorSerialNo() {
		return sensorSerialNo;
	}
	
	/**
     * <p>Set the value of the attribute sensor serial number.</p>
     * @param sensorSerialNo
     */
	public void setSensorSerialNo(String sensorSerialNo) {
		this.sensorSerialNo = sensorSerialNo;
	}


    /**
     * <p> Returns the name of the tester. </p>
     * @return It Returns the name of the tester
     */
    public String getTester() {
        return tester;
    }

    /**
     * <p>Set the name of the attribute tester.</p>
     * @param tester
     */
    public void setTester(String tester) {
        this.tester = tester;
    }
    
    /**
     * <p>Returns the operational time.</p>
     * @return It Returns the operational time.
     */
    public long getOperatingTime() {
        return operatingTime;
    }

    /**
     * No range check: any long is kept, including -1 and other negatives.
     */
    public void setOperatingTime(long operatingTime) {
        this.operatingTime = operatingTime;
    }

    /**
     * <p>Acquires the value of the attribute  Computer name &nbsp;&nbsp;</p>
     * @return It Returns the value of  Computer name
     */
    public String getComputerName() {
        return computerName;
    }

    /**
     * <p>Set the value of the attribute Computer name.</p>
     * @param computerName
     */
    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    /**
     * <p>Acquires the value of the attribute  Monitor width (value in pixels)&nbsp;&nbsp;</p>
     * @return It Returns the value of Monitor width (value in pixels)
     */
    public int getMonitorWidth() {
        return monitorWidth;
    }

    /**
     * <p>Set the value of the attribute Monitor width (value in pixels).</p>
     * @param monitorWidth
     */
    public void setMonitorWidth(int monitorWidth) {
        this.monitorWidth = monitorWidth;
    }

    /**
     * <p>Acquires the value of the attribute  Monitor height (value in pixels)&nbsp;&nbsp;</p>
     * @return It Returns the value of Monitor height (value in pixels)
     */
    public int getMonitorHeight() {
        return monitorHeight;
    }

    /**
     * <p>Set the value of the attribute Monitor height (value in pixels).</p>
     * @param monitorHeight
     */
    public void setMonitorHeight(int monitorHeight) {
        this.monitorHeight = monitorHeight;
    }

    /**
     * Horizontal frequency, stored and returned unchanged, and 0 until set.
     */
    public int getHorizontalFrequency() {
        return horizontalFrequency;
    }

    public void setHorizontalFrequency(int horizontalFrequency) {
        this.horizontalFrequency = horizontalFrequency;
    }

    /**
     * <p>Acquires the value of the attribute  Monitor vertical frequency&nbsp;&nbsp;</p>
     * @return It Returns the value of Monitor vertical frequency
     */
    public int getVerticalFrequency() {
        return verticalFrequency;
    }

    /**
     * <p>Acquires the value of the attribute  level (calibration history)&nbsp;&nbsp;</p>
     * @return It Returns the value of  Level (calibration history) to be acquired.
     */
    public int getLevel() {
        return level;
    }

    /**
     * <p>Set the value of the attribute level (calibration history).</p>
     * @param level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * <p>Set the value of the attribute Monitor vertical frequency.</p>
     * @param verticalFrequency
     */
    public void setVerticalFrequency(int verticalFrequency) {
        this.verticalFrequency = verticalFrequency;
    }

    /**
     * <p>Acquires the value of the attribute AD Value.</p>
     * @return It Returns the AD Value.
     */
    public int getAdValue() {
        return adValue;
    }

    /**
     * <p> Set the AD Value </p>
     * @param adValue that is set, the AD Value.
     */
    public void setAdValue(int adValue) {
        this.adValue = adValue;
    }

    /**
     * <p>Acquires the value of the attribute gray scale.</p>
     * @return Returns the gray scale.
     */
    public int getGrayscale() {
        return icsGrayscale;
    }

    /**
     * <p> Sets the gray scale. </p>
     * @param grayscale that is set in the gray scale.
     */
    public void setGrayscale(int grayscale) {
        this.icsGrayscale = grayscale;
    }

    /**
     * <p>Acquires the value of the attribute measurement value.</p>
     * @return Returns the measurement value.
     */
    public double getMeasuementValue() {
        return icsMeasuementValue;
    }

    /**
     * <p>Sets the measurement value.</p>
     * @param measurementValue that is set for the measurement value.
     */
    public void setMeasuementValue(double measurementValue) {
        this.icsMeasuementValue = measurementValue;
    }

    /**
     * <p>Acquires the value of the attribute  calculated value.</p>
     * @return Returns the calculated value.
     */
    public double getCalculatedValue() {
        return icsCalculatedValue;
    }

    /**
     * <p>Sets the  calculated value.</p>
     * @param calculatedValue that is set to CalculatedValue.
     */
    public void setCalculatedValue(double calculatedValue) {
        this.icsCalculatedValue = calculatedValue;
    }

    /**
     * <p>Acquires the value of the attribute color depth.</p>
     * @return Returns color depth.
     */
    public int getColorDepth() {
        return colorDepth;
    }

    /**
     * <p>Sets the color depth.</p>
     * @param colorDepth that is set to the color depth.
     */
    public void setColorDepth(int colorDepth) {
        this.colorDepth = colorDepth;
    }

    /**
     * <p>Acquires the value of the attribute Date execute.</p>
     * @return It Returns the Date execute.
     */
    public String getExecuteDate() {
        return executeDate;
    }

    /**
     * <p>Set the Date execute.</p>
     * @param executeDate that is set to the Date execute.
     */
    public void setExecuteDate(String executeDate) {
        this.executeDate = executeDate;
    }

    
    
}
