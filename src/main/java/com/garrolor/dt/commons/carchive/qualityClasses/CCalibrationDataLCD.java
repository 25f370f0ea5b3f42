/*
 * Reads its own version tag, then all CCalibrationData fields, then a four-byte boolean and two
 * numbers. Subclasses call this read from their own and append their fields after these.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataLCD extends CCalibrationData {

	private static final int VERSION = 2;

	private int backLight;
	private int backlightSensor;
	private boolean naturalLmin;

	/**
	 * @return the backLight
	 */
	public final int getBackLight() {
		return backLight;
	}

	/**
	 * @return the backlightSensor
	 */
	public final int getBacklightSensor() {
		return backlightSensor;
	}

	/**
	 * @return the naturalLmin
	 */
	public final boolean isNaturalLmin() {
		return naturalLmin;
	}

	@Override
	public void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		this.naturalLmin = reader.readBooleanFourByte();
		this.backLight = reader.readUnsigned();
		// backLight is read through readUnsigned and backlightSensor through readInteger, so the
		// two may be decoded differently.
		this.backlightSensor = reader.readInteger();
	}

}
