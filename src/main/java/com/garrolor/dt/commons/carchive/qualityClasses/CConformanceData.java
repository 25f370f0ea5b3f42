/*
 * Reads its own version tag, everything CBasicDicomData reads, then a four-byte boolean stored as
 * internalSensorFailed. CConformanceDataCrt and CConformanceDataLCD append their own fields after
 * it.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CConformanceData extends CBasicDicomData {

	private static final int VERSION = 2;

	private boolean internalSensorFailed;

	/**
	 * @return the internalSensorFailed
	 */
	public final boolean isInternalSensorFailed() {
		return internalSensorFailed;
	}

	@Override
	public void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		this.internalSensorFailed = reader.readBooleanFourByte();
	}

}
