/*
 * Reads its own version tag, everything CCalibrationDataLCD reads, then two ints, the selector
 * before the identifier. read is final, so the layout ends here.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataEizoDtLCD extends CCalibrationDataLCD {

	private static final int VERSION = 1;

	private int lutIdentifier;
	private int lutSelector;

	/**
	 * @return the lutIdentifier
	 */
	public final int getLutIdentifier() {
		return this.lutIdentifier;
	}

	/**
	 * @return the lutSelector
	 */
	public final int getLutSelector() {
		return this.lutSelector;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		// These are stored as int, so both are 0 rather than null before read is called.
		this.lutSelector = reader.readInteger();
		this.lutIdentifier = reader.readInteger();
	}

}
