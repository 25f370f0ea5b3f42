/*
 * Reads its own version tag, everything CConformanceData reads, then one int stored as
 * backlightSensor. read is final, so the layout ends here.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CConformanceDataLCD extends CConformanceData {

	private static final int VERSION = 2;

	private int backlightSensor;

	/**
	 * @return the backlightSensor
	 */
	public final int getBacklightSensor() {
		return backlightSensor;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		this.backlightSensor = reader.readInteger();
	}

}
