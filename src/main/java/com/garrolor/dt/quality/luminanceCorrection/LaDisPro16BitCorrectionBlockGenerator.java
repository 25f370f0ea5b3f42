/*
 * Builds a 16-bit correction buffer. The constructor presets every two-byte slot to 1024, and put
 * then overwrites single slots in the first block for sampled points. A slot's offset comes from
 * the point's position in the column and line lists, plus a 4096-byte stride for each layer.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * This class is meant to generate a single correction block. The data is expected to be written in 16 bit
 */
public class LaDisPro16BitCorrectionBlockGenerator extends AbstractLaDisProCorrectionBlockGenerator {

	private static final long serialVersionUID = 1L;

	public LaDisPro16BitCorrectionBlockGenerator(final int numColumns, final int numLines, final int numLayers) {
		super(numColumns, numLines, numLayers, 2);

		// Each two-byte slot gets ByteUtils.lowByte and then ByteUtils.highByte of 1024, so points
		// never passed to put keep this value.
		final int targetValue = 1024;
		final byte low = ByteUtils.lowByte(targetValue);
		final byte high = ByteUtils.highByte(targetValue);
		for (final byte[] block : getCorrectionBlocks()) {
			for (int index = 0; index < block.length; index += 2) {
				block[index] = low;
				block[index + 1] = high;
			}
		}
	}

	@Override
	public final void put(final int x, final int y, final double value, final int layer) {
		// Points that are not in the sampled column or line lists are dropped without error.
		if (!getColumns().contains(x) || !getLines().contains(y)) {
			return;
		}

		Verify.smaller("layer", layer, "numberLayers", getNumberLayers(), VerifierException.class);

		int indexColumns = getColumns().indexOf(x);
		Verify.notNull("indexColumns", indexColumns);
		int indexLines = getLines().indexOf(y);
		Verify.notNull("indexLines", indexLines);

		int offsetBlock = layer * 4096;
		int positionLine = indexLines * 64 * 2;
		int index = indexColumns * 2 + offsetBlock + positionLine;

		final byte[] data = getCorrectionBlocks()[0];

		Verify.smaller("index", index, "data.length", data.length, VerifierException.class);

		// The double is truncated to int before its two bytes are stored.
		data[index] = ByteUtils.lowByte((int) value);
		data[index + 1] = ByteUtils.highByte((int) value);
	}
}
