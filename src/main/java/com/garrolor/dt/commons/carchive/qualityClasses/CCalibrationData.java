/*
 * Extends the CLumData record with numeric settings read from a CArchiveReader. read first reads
 * this class's version tag, then the superclass fields, then a fixed run of doubles and numbers,
 * and finally the fields that only newer versions carry. The returned version decides which
 * optional fields are present, so the order of reads must match the written stream exactly.
 * Subclasses call this read from their own read, after their own version tag. They can set the
 * luminance-correction flag through the protected setter.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.helper.Preferences;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;

public class CCalibrationData extends CLumData {

	private static final int VERSION = 3;
	
	private double ambientLightGCT;

	private double colorX;

	private double colorY;

	private int colSurround;

	private double desiredBackgroundLum;

	private double desiredForegroundLum;

	private GammaModelType gammaModelType;
	private String gctParameter;
	private double integrationTime;
	/**
	 * This class does not read this flag; it stays false unless a subclass calls
	 * setMakeLuminanceCorrection.
	 */
	private boolean makeColorAdjustment;
	private boolean makeLuminanceCorrection;
	private double numberGammaCorrection;

	private double numberJND;
	
	/**
	 * Created once and filled in place by read, so the getter never returns null.
	 */
	private final CRegisterDataArray registerDataArray = new CRegisterDataArray();
	private double surround;

	/**
	 * @return the ambientLightGCT
	 */
	public final double getAmbientLightGCT() {
		return ambientLightGCT;
	}

	/**
	 * @return the colorX
	 */
	public final double getColorX() {
		return colorX;
	}

	/**
	 * @return the colorY
	 */
	public final double getColorY() {
		return colorY;
	}

	/**
	 * @return the colSurround
	 */
	public final int getColSurround() {
		return colSurround;
	}

	/**
	 * @return the desiredBackgroundLum
	 */
	public final double getDesiredBackgroundLum() {
		return desiredBackgroundLum;
	}

	/**
	 * @return the desiredForegroundLum
	 */
	public final double getDesiredForegroundLum() {
		return desiredForegroundLum;
	}

	/**
	 * @return the gammaModelType
	 */
	public final GammaModelType getGammaModelType() {
		return gammaModelType;
	}

	/**
	 * @return the gctParameter
	 */
	public final String getGctParameter() {
		return gctParameter;
	}

	/**
	 * @return the integrationTime
	 */
	public final double getIntegrationTime() {
		return integrationTime;
	}

	/**
	 * @return the numberGammaCorrection
	 */
	public final double getNumberGammaCorrection() {
		return numberGammaCorrection;
	}

	/**
	 * @return the numberJND
	 */
	public final double getNumberJND() {
		return numberJND;
	}

	/**
	 * @return the registerDataArray
	 */
	public final CRegisterDataArray getRegisterDataArray() {
		return registerDataArray;
	}

	/**
	 * @return the surround
	 */
	public final double getSurround() {
		return surround;
	}

	/**
	 * @return the makeColorAdjustment
	 */
	public final boolean isMakeColorAdjustment() {
		return makeColorAdjustment;
	}

	/**
	 * @return the makeLuminanceCorrection
	 */
	public final boolean isMakeLuminanceCorrection() {
		return makeLuminanceCorrection;
	}

	@Override
	public void read(final CArchiveReader reader) throws ExtractException {
		final int version = reader.readAndVerifyVersion(VERSION);

		super.read(reader);

		this.desiredBackgroundLum = reader.readDouble();
		this.desiredForegroundLum = reader.readDouble();
		this.ambientLightGCT = reader.readDouble();
		this.surround = reader.readUnsigned();
		this.numberGammaCorrection = reader.readUnsigned();
		this.numberJND = reader.readUnsigned();
		this.gammaModelType = Preferences.getGammaModelFromInteger(reader.readUnsigned());
		this.colSurround = reader.readInteger();
		this.integrationTime = reader.readDouble();
		// Version 1 streams lack this string, so gctParameter keeps its previous value, which is
		// null on a fresh object.
		if (version >= 2) {
			this.gctParameter = reader.readString();
		}
		if (version >= 3) {
			this.makeColorAdjustment = reader.readBooleanFourByte();
			this.colorX = reader.readDouble();
			this.colorY = reader.readDouble();
		} else {
			this.makeColorAdjustment = false;
		}
		// version > 1 is the same test as version >= 2, so the register data follows the string in
		// version 2 and follows the color fields in version 3.
		if (version > 1) {
			this.registerDataArray.read(reader);
		}

	}

	/**
	 * @param makeLuminanceCorrection the makeLuminanceCorrection to set
	 */
	protected final void setMakeLuminanceCorrection(final boolean makeLuminanceCorrection) {
		this.makeLuminanceCorrection = makeLuminanceCorrection;
	}

}
