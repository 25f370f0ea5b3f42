package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.io.IntelHexLines;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Interface to get the positions/start addresses of the data stored in the
 * Pixware .hex config file.
 * <p>
 * A certain monitor type which supports a <code>ConfigHex</code> also
 * needs to have a <code>ConfigHexFilePositions</code> implementation
 * class.
 * The implementation is used internally to write/update/read from/to the<br>
 * <code>
 * DTHexFile file = this.getConfigHex().getHexFile()
 * </code><br>
 * ... and is not suited for outer access.
 */
public interface ConfigHexFilePositions {

	/**
	 * These getters take no hex data. Only getLutStartAddress works it out from the snapshot it is
	 * given.
	 */
	Long getBacklightMarginParametersStartAddress() throws ResourceException;

	Long getBacklightMinMaxLuminancesStartAddress() throws ResourceException;

	/**
	 * Returned as an int, unlike the Long start addresses.
	 */
	int getCalibrationDataOffset() throws ResourceException;

	Long getLcdTypeStartAddress() throws ResourceException;

	Long getLutParametersStartAddress() throws ResourceException;

	/**
	 * Get the start address of a LUT.
	 *
	 * @param data
	 *            the snapshot of data to read the stored LUT data from.
	 * @return the start address of the LUT
	 * @throws ResourceException
	 *             if the LUT start address can't be determined from data
	 */
	Long getLutStartAddress(IntelHexLines data) throws ResourceException;

	Long getNaturalResponseStartAddress() throws ResourceException;

	/**
	 * Any of these may throw ResourceException if the address cannot be provided.
	 */
	Long getSerialNumberStartAddress() throws ResourceException;
	
	/**
	 * Return the address that is going to be used as the start address for storage calibration data, lut parameters and lut identifier.
	 * 
	 * @return address that is going to be used as the start address for storage calibration data, lut parameters and lut identifier.
	 * @throws ResourceException
	 */
	Long getDataStartAddress() throws ResourceException;
}
