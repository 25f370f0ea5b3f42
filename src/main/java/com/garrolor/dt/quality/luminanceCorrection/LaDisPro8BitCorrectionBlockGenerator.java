/*
 * Builds an 8-bit correction buffer in which each layer value takes one byte, so two layers share
 * every two-byte slot. The constructor presets all bytes to 0x80, and put writes a single byte of
 * the first block for each sampled point.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * LaDisPro with 8 bit values has the problem that two layer go in a single slot (as single value).
 */
public class LaDisPro8BitCorrectionBlockGenerator extends AbstractLaDisProCorrectionBlockGenerator {

	private static final long serialVersionUID = 1L;

	public LaDisPro8BitCorrectionBlockGenerator(final int numberColumns, final int numberLines, final int numberLayers) {
		super(numberColumns, numberLines, numberLayers, 1);

		for (final byte[] block : getCorrectionBlocks()) {
			for (int index = 0; index < block.length; index++) {
				block[index] = (byte) 0x80;
			}
		}
	}

	@Override
	public final void put(final int x, final int y, final double value, final int layer) {
		// Points outside the sampled column and line lists are ignored, and layers at or above
		// getNumberLayers are rejected by Verify.
		if (!getColumns().contains(x) || !getLines().contains(y)) {
			return;
		}

		Verify.smaller("layer", layer, "numberLayers", getNumberLayers(), VerifierException.class);

		int indexColumns = getColumns().indexOf(x);
		Verify.notNull("indexColumns", indexColumns);
		int indexLines = getLines().indexOf(y);
		Verify.notNull("indexLines", indexLines);

		int offsetBlock = layer / 2 * 4096;
		int positionLine = indexLines * 64 * 2;
		int index = indexColumns * 2 + layer % 2 + offsetBlock + positionLine;

		final byte[] data = getCorrectionBlocks()[0];

		Verify.smaller("index", index, "data.length", data.length, VerifierException.class);

		// The double goes to int and then to byte, so only the low eight bits of its integer part
		// are kept.
		data[index] = (byte) value;
	}
}
