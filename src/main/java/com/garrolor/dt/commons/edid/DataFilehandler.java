package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.io.File;
import java.io.IOException;

/**
 * Moves data of type TYPE between a file and memory, and renders it as a byte array. The file
 * format is left to each implementation.
 */
public interface DataFilehandler<TYPE> {

	/**
	 * Writes the data field to a file.
	 * 
	 * @param dataFile
	 *            where the data shall be written.
	 * @param data
	 *            the data field to be written.
	 * @throws IOException
	 *             states I/O problems occured.
	 * 
	 */
	void writeToFile(File dataFile, TYPE data) throws IOException;

	/**
	 * Reads the data field from a file.
	 * 
	 * @param dataFile
	 *            Which contains the data to be read.
	 * @return the data.
	 * @throws IOException
	 *             states I/O problems occured.
	 * @throws InvalidDataFormatException
	 *             the file contains no valid data.
	 */
	TYPE readFromFile(File dataFile) throws IOException, InvalidDataFormatException;

	/**
	 * @param data
	 *            The data to be converted to a byte array.
	 * @return The byte array, that represents the data.
	 * @throws IOException
	 *             if the byte array cannot be generated.
	 */
	byte[] getDataStringAsByteArray(TYPE data) throws IOException;

}
