/*
 * Gamma model driven by a table of input-to-output driving level pairs from its GammaModelData.
 * Forward, an input level passes through a parabola fitted to the table to get an output level in
 * 0..100, and a linear function then turns that into candelas between lumMin and lumMax. The
 * inverse runs the same two functions backwards through xValueAt. The table array and the parabola
 * are built on first use and cached in transient fields, so table changes after that first use are
 * not seen. Interpolation failures are logged and replaced by zero luminance or RDL0.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.math.function.InterpolatedFunction;
import com.garrolor.dt.commons.math.function.LinearInterpolation;
import com.garrolor.dt.commons.math.function.Parabola;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.persistence.Transient;

/**
 * Base class for gamma models that are based solely on value-map interpolation.
 */
public abstract class AbstractDataMapBasedGammaModel extends AbstractJNDBasedGammaModel {

	private static final long serialVersionUID = 1L;

	protected AbstractDataMapBasedGammaModel(GammaModelType gammaModelType,
			GammaModelData gammaModelData) {
		super(gammaModelType, gammaModelData);
	}

	/**
	 * Transient caches, rebuilt after deserialization; row 0 holds input levels and row 1 the
	 * output levels, in the set's iteration order.
	 */
	private transient Double[][] dataAsDoubleArray;
	private transient InterpolatedFunction dataInterpolationFunction;

	/**
	 * Get luminance interpolation function. Generates a linear interpolation
	 * function for 0 to 100 using the luminance min/max values provided.
	 * Calculated luminance values will be between the bounds provided by
	 * lumMin and lumMax.
	 *
	 * @return InterpolationFunction
	 */
	public final static InterpolatedFunction getLuminanceInterpolationFunction(final LuminanceValue lumMin,
			final LuminanceValue lumMax) throws FunctionException {
		// Built on every call because the bounds vary; for lumMin 0.5 and lumMax 300, x=50 gives
		// 0.5 + 299.5*0.5 = 150.25.
		return new LinearInterpolation( new Double[][] { // Linear interpolation between lumMin and lumMax
				{0.0, 100.0}, // xValues[]	- input values (0.0 .. 100.0 %)
				{lumMin.getCandelas(), lumMax.getCandelas()}	// yValues[]
		} );
	}

	@Override
	protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel( RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax )
	{
		try {
			// For the CRT table, input 20 gives output 2.777082812, which then becomes lumMin +
			// 0.02777*(lumMax - lumMin).
			final double outputRdl = getDataInterpolationFunction().valueAt(relativeDrivingLevel.getValue());
			final double luminance = getLuminanceInterpolationFunction(lumMin, lumMax).valueAt(outputRdl);
			return new LuminanceValue(luminance);
		} catch (FunctionException e) {
			// Any failure in building or evaluating either function ends here, including a
			// parabola that cannot be built from the table.
			LogHelper.error(this, e, "Returning Luminance=0cd/sqm!");
			return new LuminanceValue(0.0);
		}
	}

	@Override
	protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance( LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax )
	{
		try {
			// Order is reversed from the forward path: luminance to output level first, then the
			// parabola's inverse gives the input level.
			final double outputRdl = getLuminanceInterpolationFunction(lumMin, lumMax).xValueAt(luminance.getCandelas());
			final double inputRdl = getDataInterpolationFunction().xValueAt(outputRdl);
			return new RelativeDrivingLevel(inputRdl);
		} catch (FunctionException e) {
			LogHelper.error(this, e, "Returning RelativeDrivingLevel=0%!");
			return RelativeDrivingLevel.RDL0;
		}
	}

	/*
	 * Templates method implementations for abstract methods of AbstractJNDBasedGammaModel
	 */

	@Override
	protected final boolean isDicomFallbackNecessary() {
		// True makes the base class use DICOM formulas for luminances and JND indices below
		// lumMin.
		return true;
	}

	/**
	 * @return {@link #getGammaModelData()}.getInputToOutputValues() as 'double[][]'
	 */
	@Transient	/*due to JPA*/
	private Double[][] getDataAsDoubleArray() {
		if (dataAsDoubleArray == null) {
			final SortedSet<InputRdlToOutputRdlValue> data = getGammaModelData().getInputToOutputValues();
			// A null table yields an empty array that is not cached, so a later call reads the
			// table again.
			if (data == null) {
				return new Double[0][0];
			}
			dataAsDoubleArray = new Double[2][data.size()];
			final List<Double> inputRdls = new ArrayList<>();
			final List<Double> outputRdls = new ArrayList<>();
			// Input and output values are collected side by side, so column i of both rows always
			// comes from the same pair.
			for (final InputRdlToOutputRdlValue value : data) {
				inputRdls.add(value.getInputRdlValue());
				outputRdls.add(value.getOutputRdlValue());
			}
			dataAsDoubleArray[0] = inputRdls.toArray( new Double[ inputRdls.size() ] );
			dataAsDoubleArray[1] = outputRdls.toArray( new Double[ outputRdls.size() ] );
		}
		return dataAsDoubleArray;
	}

	@Transient	/*due to JPA*/
	private InterpolatedFunction getDataInterpolationFunction() throws FunctionException {
		if (dataInterpolationFunction == null) {
			// Built once from the cached array; a FunctionException here propagates to the
			// caller's catch and leaves the field null for a retry.
			dataInterpolationFunction = new Parabola(getDataAsDoubleArray());
		}
		return dataInterpolationFunction;
	}

}
