/*
 * Holds the seven two-byte values that describe one internal test pattern and converts them to and
 * from a 14-byte array. The seven values are the display page, then a horizontal factor, vertical
 * factor and start address for the left side, then the same three for the right side.
 * fromByteArray and toByteArray use the same order, each value as a high byte followed by a low
 * byte, so a change to one must be mirrored in the other. The outer header embeds these 14 bytes
 * in each 16-byte pattern entry.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;

/**
 * Internal i.e. non-trivial test pattern parameters.
 *
 */
public class GX1030InternalTestpatternParameters implements LaDisInternalTestpatternParameters {

	/**
	 * Seven values of two bytes each; the enclosing pattern entry reserves exactly this many bytes
	 * after its position and length bytes.
	 */
	public static final int SIZE = 14;

	private final int patternDisplayPage;

	private final int leftHorizontalRepetitionFactor;

	private final int leftVerticalRepetitionFactor;

	private final int leftPatternStartAddress;

	private final int rightHorizontalRepetitionFactor;

	private final int rightVerticalRepetitionFactor;

	private final int rightPatternStartAddress;

	/**
	 * Values are kept as given with no range check, though toByteArray writes only two bytes for
	 * each.
	 */
	public GX1030InternalTestpatternParameters(int patternDisplayPage, int leftHorizontalRepetitionFactor,
			int leftVerticalRepetitionFactor, int leftPatternStartAddress, int rightHorizontalRepetitionFactor,
			int rightVerticalRepetitionFactor, int rightPatternStartAddress) {
		this.patternDisplayPage = patternDisplayPage;
		this.leftHorizontalRepetitionFactor = leftHorizontalRepetitionFactor;
		this.leftVerticalRepetitionFactor = leftVerticalRepetitionFactor;
		this.leftPatternStartAddress = leftPatternStartAddress;
		this.rightHorizontalRepetitionFactor = rightHorizontalRepetitionFactor;
		this.rightVerticalRepetitionFactor = rightVerticalRepetitionFactor;
		this.rightPatternStartAddress = rightPatternStartAddress;
	}

	/**
	 * Requires exactly 14 bytes; each consecutive pair, first byte high, becomes one constructor
	 * argument in declaration order.
	 */
	public static final GX1030InternalTestpatternParameters fromByteArray(byte[] rawData) {
		if (rawData.length != SIZE) {
			throw new IllegalStateException("wrong data size!");
		}
		return new GX1030InternalTestpatternParameters(
				ByteUtils.unsigned(rawData[0], rawData[1]),
				ByteUtils.unsigned(rawData[2], rawData[3]),
				ByteUtils.unsigned(rawData[4], rawData[5]),
				ByteUtils.unsigned(rawData[6], rawData[7]),
				ByteUtils.unsigned(rawData[8], rawData[9]),
				ByteUtils.unsigned(rawData[10], rawData[11]),
				ByteUtils.unsigned(rawData[12], rawData[13]));
	}

	public final int getLeftHorizontalRepetitionFactor() {
		return leftHorizontalRepetitionFactor;
	}

	public final int getLeftPatternStartAddress() {
		return leftPatternStartAddress;
	}

	public final int getLeftVerticalRepetitionFactor() {
		return leftVerticalRepetitionFactor;
	}

	public final int getPatternDisplayPage() {
		return patternDisplayPage;
	}

	public final int getRightHorizontalRepetitionFactor() {
		return rightHorizontalRepetitionFactor;
	}

	public final int getRightPatternStartAddress() {
		return rightPatternStartAddress;
	}

	public final int getRightVerticalRepetitionFactor() {
		return rightVerticalRepetitionFactor;
	}

	@Override
	public final byte[] toByteArray() {
		byte[] rawData = new byte[SIZE];
		rawData[0] = ByteUtils.highByte(getPatternDisplayPage());
		rawData[1] = ByteUtils.lowByte(getPatternDisplayPage());
		rawData[2] = ByteUtils.highByte(getLeftHorizontalRepetitionFactor());
		rawData[3] = ByteUtils.lowByte(getLeftHorizontalRepetitionFactor());
		rawData[4] = ByteUtils.highByte(getLeftVerticalRepetitionFactor());
		rawData[5] = ByteUtils.lowByte(getLeftVerticalRepetitionFactor());
		rawData[6] = ByteUtils.highByte(getLeftPatternStartAddress());
		rawData[7] = ByteUtils.lowByte(getLeftPatternStartAddress());
		rawData[8] = ByteUtils.highByte(getRightHorizontalRepetitionFactor());
		rawData[9] = ByteUtils.lowByte(getRightHorizontalRepetitionFactor());
		rawData[10] = ByteUtils.highByte(getRightVerticalRepetitionFactor());
		rawData[11] = ByteUtils.lowByte(getRightVerticalRepetitionFactor());
		rawData[12] = ByteUtils.highByte(getRightPatternStartAddress());
		rawData[13] = ByteUtils.lowByte(getRightPatternStartAddress());
		return rawData;
	}



}
