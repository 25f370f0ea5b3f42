/*
 * Reads its own version tag, then all CCalibrationData fields, then seven numbers via readUnsigned
 * and one float, strictly in that order. read is final, so subclasses cannot extend this layout.
 * Every field stays 0 until read is called.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataCrt extends CCalibrationData {

	private static final int VERSION = 2;

	private int adjustedBrightness;
	private int adjustedContrast;
	private int calibrationBrightness;
	private int calibrationContrast;
	private int pictureSize;
	private int serialNumber;
	private int normID;
	private float colBackgroundLum;

	/**
	 * @return the adjustedBrightness
	 */
	public final int getAdjustedBrightness() {
		return this.adjustedBrightness;
	}

	/**
	 * @return the adjustedContrast
	 */
	public final int getAdjustedContrast() {
		return this.adjustedContrast;
	}

	/**
	 * @return the calibrationBrightness
	 */
	public final int getCalibrationBrightness() {
		return this.calibrationBrightness;
	}

	/**
	 * @return the calibrationContrast
	 */
	public final int getCalibrationContrast() {
		return this.calibrationContrast;
	}

	/**
	 * @return the colBackgroundLum
	 */
	public final float getColBackgroundLum() {
		return this.colBackgroundLum;
	}

	/**
	 * @return the normID
	 */
	public final int getNormID() {
		return this.normID;
	}

	/**
	 * @return the pictureSize
	 */
	public final int getPictureSize() {
		return this.pictureSize;
	}

	/**
	 * @return the serialNumber
	 */
	public final int getSerialNumber() {
		return this.serialNumber;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		// The returned version is ignored, so none of the fields below depend on it.
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		// The field order below is the stream order. Swapping two lines would assign each value to
		// the wrong field without raising any error.
		this.adjustedBrightness = reader.readUnsigned();
		this.adjustedContrast = reader.readUnsigned();
		this.calibrationBrightness = reader.readUnsigned();
		this.calibrationContrast = reader.readUnsigned();
		this.pictureSize = reader.readUnsigned();
		this.serialNumber = reader.readUnsigned();
		this.normID = reader.readUnsigned();
		this.colBackgroundLum = reader.readFloat();
	}

}
