/*
 * Adds two LUT values that are read after its own version tag and everything CCalibrationDataLCD
 * reads; both stay null until read is called.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataBusLCD extends CCalibrationDataLCD {

	private static final int VERSION = 1;

	private Long lutIdentifier;
	private Long lutSelector;

	/**
	 * @return the lutIdentifier
	 */
	public final Long getLutIdentifier() {
		return lutIdentifier;
	}

	/**
	 * @return the lutSelector
	 */
	public final Long getLutSelector() {
		return lutSelector;
	}

	@Override
	public void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);

		// The cast widens with sign, so a stored -1 becomes -1L, not 4294967295.
		this.lutSelector = (long) reader.readInteger();
		this.lutIdentifier = (long) reader.readInteger();
	}

}
