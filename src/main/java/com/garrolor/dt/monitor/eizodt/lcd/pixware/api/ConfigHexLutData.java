package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LutNumber;

/**
 * A LUT definition consists of a defined block of values and an identifier
 * within the config.hex file.
 * <p>
 * This interface provides access to the different data fragments a LUT is built
 * of.
 */
public interface ConfigHexLutData {

	/**
	 * @return the calibration data of this LUT or null if no such data exists
	 */
	byte[] getCalibrationData();

	/**
	 * @return the two dimensional array containing the LUT data itself, 
	 * dim0: R/G/B
	 * dim1: 0-...
	 */
	Word[][] getLutData();

	/**
	 * @return the whole data of this LUT which makes it identifiable for the client
	 */
	byte[] getLutIdentifierData();

	/**
	 * @return a LutNumber object which holds the information at which position
	 *         in the config.hex file this LUT is located
	 */
	LutNumber getLutNumber();
}
