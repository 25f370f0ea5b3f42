package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrection.CorrectionBlockGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;

/**
 * This class is meant to generate a single correction block. Each correction value is written as two bytes (low byte
 * first).
 */
public final class LaDisProCorrectionBlockGenerator implements CorrectionBlockGenerator {

	/**
	 * Only every 64th pixel in x and y is a sampling point.
	 */
	static final int PIXEL_INTERVALL = 64;
	private static final int NUMBER_LAYERS = 6;
	private static final int NUMBER_BYTES = 2;

	// number of sampled columns and lines of one image
	public final int numberColumns;
	public final int numberLines;

	private final int middleColumn;
	private final int imageBlockSize;
	private final byte[][] correctionBlocks;
	/** size of the data of a single color */
	private final int singleColorDataSize;
	private final int indexMask;
	private final int indexShift;
	private Collection<DUEColor> colors;

	private final Function<Double, Integer> transform;

	/**
	 * With no colors, the buffer holds only GRAY. With no colorOffset, one color takes columns *
	 * lines * 2 bytes * 6 layers. For example, 64 * 32 * 2 * 6 = 24576 bytes.
	 */
	private LaDisProCorrectionBlockGenerator(final int numberColumns, final int numberLines, final int numberOfImages,
			final int middleColumn, final Function<Double, Integer> transform, final Collection<DUEColor> colors,
			final Integer colorOffset) {
		super();
		this.numberColumns = numberColumns;
		this.numberLines = numberLines;
		this.middleColumn = middleColumn;
		this.transform = transform;
		if (colors == null) {
			this.colors = new ArrayList<DUEColor>();
			this.colors.add(DUEColor.GRAY);
		} else {
			this.colors = colors;
		}
		if (colorOffset == null) {
			this.singleColorDataSize = numberColumns * numberLines * NUMBER_BYTES * NUMBER_LAYERS;
		} else {
			this.singleColorDataSize = colorOffset;
		}
		this.imageBlockSize = singleColorDataSize * this.colors.size();
		// There is always one block, holding numberOfImages image blocks one after another.
		correctionBlocks = new byte[1][imageBlockSize * numberOfImages];

		// The mask is 63 and the shift is bitCount(63) = 6, so x = 128 maps to index 2.
		this.indexMask = LaDisProCorrectionBlockGenerator.PIXEL_INTERVALL - 1;
		this.indexShift = Integer.bitCount(indexMask);
	}

	public static CorrectionBlockGenerator create4MpCorrectionBlockGenerator(final int parameterOffset) {
		// 2 << 10 is 2048, the same 11-bit range as the 8 MP variant. A factor of 1.0 with offset
		// 0 gives (int)(2047 + 0.5) = 2047. Only the upper end is capped.
		final int maxValue = 2 << 10;
		final Function<Double, Integer> transform = (factor) -> {
			return Math.min((int) (factor * (double) (maxValue - 1) - parameterOffset + 0.5), maxValue - 1);
		};
		return new LaDisProCorrectionBlockGenerator(64, 32, 1, Integer.MAX_VALUE, transform, null, null);
	}

	public static CorrectionBlockGenerator create8MpCorrectionBlockGenerator(final int parameterOffset) {

		final int numBits = 11;

		final int maxValue = 1 << numBits;
		final Function<Double, Integer> transform = (factor) -> {
			return Math.min((int) (factor * (double) (maxValue - 1) - parameterOffset + 0.5), maxValue - 1);
		};
		// The 8 MP buffer holds two images. middleColumn 30 splits the columns between them.
		return new LaDisProCorrectionBlockGenerator(32, 64, 2, 30, transform, null, null);
	}

	/**
	 * this implementation makes the parameter offset value defined for 11 bit usable with the 12 bit case
	 */
	public static CorrectionBlockGenerator create8MpSinglePictureCorrectionBlockGenerator(final int parameterOffset) {

		final int numBits = 12;

		final int maxValue = 1 << numBits;
		final Function<Double, Integer> transform = (factor) -> {

			// The offset is scaled by the 11-bit midpoint 2048. For example, offset 16 gives
			// 0.0078125, and a factor of 1.0 becomes round(0.9921875 * 4095) = 4063.
			final float offset = parameterOffset / (float) (1 << (numBits - 1));

			return Math.min(Math.round((factor.floatValue() - offset) * (float) (maxValue - 1)), maxValue - 1);
		};
		// Three colors of 128 * 2 * 512 = 131072 bytes each give 393216 bytes. middleColumn
		// MAX_VALUE keeps every point in the first image.
		return new LaDisProCorrectionBlockGenerator(64, 64, 1, Integer.MAX_VALUE, transform,
				Arrays.asList(new DUEColor[] { DUEColor.RED, DUEColor.GREEN, DUEColor.BLUE }), 128 * 2 * 512);
	}

	public Collection<DUEColor> getColors() {
		return colors;
	}

	@Override
	public byte[][] getCorrectionBlocks() {
		return correctionBlocks;
	}

	/*
	 * Not used; the correction values are passed via put with a DUE color.
	 */
	@Override
	public void put(final int x, final int y, final double value, final int layer) {
		// void remaining calls
	}

	@Override
	public Integer getTestpatternDataWidth() {
		return null;
	}

	public void put(final int x, final int y, final double factor, final int layer, final DUEColor color) {
		// Positions off the 64-pixel grid are dropped before any layer check.
		if ((x & indexMask) != 0 || (y & indexMask) != 0) {
			return;
		}
		final int indexX = x >> indexShift;
		final int indexY = y >> indexShift;

		if (layer >= NUMBER_LAYERS) {
			LogHelper.assertFalse(this, "Layer %s is larger than number of layers (%s).", layer, NUMBER_LAYERS);
			return;
		}

		// Image block is halved and written into two halfs of the buffer based on the values of middleColumn
		if (indexX <= middleColumn) {
			setCorrectionPoint(layer, indexY, indexX, 0, factor, color);
		}
		if (indexX >= middleColumn) {
			setCorrectionPoint(layer, indexY, indexX - middleColumn, imageBlockSize, factor, color);
		}
	}

	private void setCorrectionPoint(final int layer, final int indexY, final int indexX, final int indexOffset,
			final double factor, final DUEColor color) {

		// For 64 x 32 samples, each layer is 4096 bytes. Layer 1, indexY 2, indexX 3 gives 4096 +
		// 256 + 6 = 4358.
		final int offsetLayer = layer * numberColumns * numberLines * NUMBER_BYTES;
		int offsetColor;
		// Color order in the buffer: BLUE/GRAY first, then GREEN, then RED.
		switch (color) {
		case GRAY:
		case BLUE:
			offsetColor = 0;
			break;
		case RED:
			offsetColor = singleColorDataSize * 2;
			break;
		case GREEN:
			offsetColor = singleColorDataSize;
			break;
		default:
			offsetColor = 0;
			LogHelper.error(this, "Unexpected color, set to '0': " + color);
		}
		int positionLine = indexY * numberColumns * NUMBER_BYTES;
		int index = indexX * NUMBER_BYTES + offsetLayer + positionLine + indexOffset + offsetColor;

		final byte[] data = getCorrectionBlocks()[0];

		assert index + (NUMBER_BYTES - 1) < data.length : "index: " + index;

		int value = transform.apply(factor);

		data[index] = ByteUtils.lowByte(value);
		data[index + 1] = ByteUtils.highByte(value);
	}

}
