/*
 * Enumerates luminance correction models, each with a byte code and a sorted set of driving levels
 * given as fractions of full scale. fromByteValue maps a stored byte back to a constant by
 * scanning all of them, and the DIN level may come from a system property holding an 8-bit value.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.SortedSet;
import java.util.TreeSet;

public enum LuminanceCorrectionModel {

    /**
     * With no luminanceCorrection.din.ddl property the single level is 0.5; a value of 128 gives
     * 128/255, about 0.502.
     */
    DIN((byte) 1, getPercentage("din.ddl", 0.5d)), //
    EUREF((byte) 0, 0.1d, 0.8d), //
    LADISPRO((byte) 2, 0d, 0.2d, 0.4d, 0.6d, 0.8d, 1d), //
    LADISPRO_12BIT((byte) 3, 0d, 0.125490196078431372549d, 0.250980392156862745098d, 0.501960784313725490196d, 0.752941176470588235294d, 1d);

    public static LuminanceCorrectionModel fromByteValue(final byte byteValue) {
	for (final LuminanceCorrectionModel model : values()) {
	    if (model.getByteValue() == byteValue) {
		return model;
	    }
	}
	LogHelper.warn(LuminanceCorrectionModel.class,
		"Can't map byteValue to LuminanceCorrectionModel: %s, returning null.", Byte.valueOf(byteValue));
	return null;
    }

    /**
     * Runs while the constants are built, so a value Integer.parseInt rejects throws there; a
     * missing or empty value falls back to def.
     */
    private static double getPercentage(final String property, final double def) {
	final String val = System.getProperty("luminanceCorrection." + property);
	if (val != null && !val.isEmpty()) {
	    final int ddl = Integer.parseInt(val);
	    return ddl / 255D;
	}
	return def;
    }

    private final byte byteValue;

    private final SortedSet<Double> percentalDrivingLevels;

    private LuminanceCorrectionModel(final byte byteValue, final double... ddlPercent) {
	this.byteValue = byteValue;
	this.percentalDrivingLevels = new TreeSet<>();
	for (final Double ddl : ddlPercent) {
	    this.percentalDrivingLevels.add(ddl);
	}
    }

    public byte getByteValue() {
	return this.byteValue;
    }

    public String getName() {
	return name();
    }

    public final SortedSet<Double> getPercentalDrivingLevels() {
	return this.percentalDrivingLevels;
    }
}
