/*
 * Extends CCalibrationDataBusLCD. After its own version tag and everything the parent reads, it
 * reads a sensor offset, a current color pair and the luminance-correction flag. It stores the
 * flag in CCalibrationData through the protected setter.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataHiResLCD extends CCalibrationDataBusLCD {

	private static final int VERSION = 1;

	private double currentColorX;
	private double currentColorY;
	private long internalSensorOffset;

	/**
	 * @return the currentColorX
	 */
	public final double getCurrentColorX() {
		return currentColorX;
	}

	/**
	 * @return the currentColorY
	 */
	public final double getCurrentColorY() {
		return currentColorY;
	}

	/**
	 * @return the internalSensorOffset
	 */
	public final Long getInternalSensorOffset() {
		// The primitive field is boxed on return, so this getter gives 0L before read and never
		// returns null.
		return internalSensorOffset;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);

		this.internalSensorOffset = reader.readUnsigned();
		this.currentColorX = reader.readDouble();
		this.currentColorY = reader.readDouble();
		this.setMakeLuminanceCorrection(reader.readBooleanFourByte());
	}

}
