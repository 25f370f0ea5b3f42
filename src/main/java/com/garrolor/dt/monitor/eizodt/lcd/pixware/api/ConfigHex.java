package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;

/**
 * Represents the data contained in a Sdk .cfg file.<br>
 * <br>
 * This is the interface you should use when writing modules that have to take
 * care of the writing so that modules won't be effected by format changes in
 * future Sdk versions, i.e. if the file structure or the way the data is saved
 * within changes the implementation classes can be changed but the interface
 * will stay constant so that client model modules don't have to change
 * either.<br>
 * <br>
 * When a client has to support different versions of Sdk then it can use the
 * different HiddenFormatClasses and can cast the ConfigHex object to the one it
 * returns.
 * 
 * You MUST call clone before calling any method that modify any data. 
 */
public interface ConfigHex extends Cloneable {

	/**
	 * Each call may fail with ResourceException. The margin parameter setter can also reject bad
	 * data, and the serial number setter can reject out-of-range values.
	 */
	BacklightMarginParameters getBacklightMarginParameters() throws ResourceException;

	BacklightMinMaxLuminances getBacklightMinMaxLuminances() throws ResourceException;

	GeneralPurposeData getGeneralPurposeData() throws ResourceException;

	String getLcdType() throws ResourceException;

	String getSerialNumber() throws ResourceException;

	void setBacklightMarginParameters(BacklightMarginParameters params) throws InvalidDataFormatException, ResourceException;

	void setBacklightMinMaxLuminances(BacklightMinMaxLuminances params) throws ResourceException;

	void setGeneralPurposeData(GeneralPurposeData params) throws ResourceException;

	void setLcdType(String lcdType) throws ResourceException;

	void setSerialNumber(String serialNumber) throws OutOfRangeException, ResourceException;

	/**
	 * The hex file that these getters and setters read and write. ConfigHexFilePositions addresses
	 * point into it.
	 */
	DTHexFile getHexFile();
	
	/**
	 * Redeclared to return ConfigHex, so callers need no cast and no CloneNotSupportedException
	 * handling.
	 */
	ConfigHex clone();
}
