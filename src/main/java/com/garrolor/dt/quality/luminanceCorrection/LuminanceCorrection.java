package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.io.CSVWriter;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.io.Serializable;
import java.util.SortedSet;

public interface LuminanceCorrection {
	static final int NUM_DISPLAY_RESPONSE_MEASUREMENTS = 16;

	public static enum ParamSelector {
		COMPUTE_PARAM_A_AND_B, COMPUTE_PARAM_A_ONLY
	}

	/**
	 * Receives one computed value per sample position and layer.
	 */
	static interface ParameterCalculationCallback {
		void put(final int x, final int y, final double value, final int layer);
	}

	/**
	 * Also serves as the callback, so computed values are written straight into the blocks.
	 */
	static public interface CorrectionBlockGenerator extends ParameterCalculationCallback, Serializable {
		/**
		 * @return A collection of correction blocks. The first block is the one to use.
		 */
		byte[][] getCorrectionBlocks();

		/**
		 * May be null. The LaDisPro generator always returns null.
		 */
		Integer getTestpatternDataWidth();
	}

	/**
	 * Sorted. In LaDisPro, a level's position in this set is its layer index.
	 */
	SortedSet<ColorValueMonochrome> getGrayLevels();

	int getCorrectionOffset();

	/**
	 * Creates a visible picture data for the given drivingLevel. Can throw an exception if some data is not good enough
	 * to show to the user.
	 */
	byte[] createInterpolatedPictureData(ColorValueMonochrome drivingLevel) throws InvalidMeasurementDataException;

	/**
	 * Returns test pattern data of the parameter values for the given driving level.
	 */
	byte[] createParameterValuePictureData(final ColorValueMonochrome drivingLevel, final boolean isComputingParamB)
			throws InvalidMeasurementDataException, ComputationException;

	/**
	 * @return the correction blocks
	 */
	byte[][] getCorrectionParameters() throws InvalidMeasurementDataException, ComputationException;

	Integer getTestpatternDataWidth();

	void addToCsv(CSVWriter csvWriter);

}
