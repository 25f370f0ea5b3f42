/*
 * CRT tone curve defined as a fixed table of eleven input-to-output driving level pairs,
 * interpolated with parabolas by the data-map base class. The constructor replaces the table in
 * the supplied model data with this shared set, so every CRT model computes with the same points.
 * The luminance then follows from the interpolated output level scaled linearly between lumMin and
 * lumMax.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * CRT Tone Curve.<br>
 *
 * Interpolates the value map below using parabolas.
 */
public class CrtGammaModel extends AbstractDataMapBasedGammaModel {

	/**
	 * Default values for {@link CrtGammaModel}
	 */
	public static final SortedSet<InputRdlToOutputRdlValue> CRT_GAMMA_MODEL_DATA = new TreeSet<InputRdlToOutputRdlValue>();
	static {
		// The end pairs 0→0 and 100→100 pin the curve, so input 0 yields lumMin and input 100
		// yields lumMax.
		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(0.), new RelativeDrivingLevel(0.)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(10.196078431372548), new RelativeDrivingLevel(0.77307981)) );
		// Example point: input 20 maps to output 2.777082812, i.e. about 2.8% of the way from
		// lumMin to lumMax.
		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(20.), new RelativeDrivingLevel(2.777082812)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(30.19607843137255), new RelativeDrivingLevel(6.554916187)) );
		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(40.), new RelativeDrivingLevel(12.13410058)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(50.19607843137255), new RelativeDrivingLevel(20.11508631)) );
		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(60.), new RelativeDrivingLevel(30.17262947)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(70.19607843137254), new RelativeDrivingLevel(43.3825369)) );
		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(80.), new RelativeDrivingLevel(58.71903928)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(90.19607843137256), new RelativeDrivingLevel(77.98348762)) );

		CRT_GAMMA_MODEL_DATA.add( new InputRdlToOutputRdlValue(new RelativeDrivingLevel(100.), new RelativeDrivingLevel(100.)) );
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The table is set after the superclass call; because the base class reads it lazily at the
	 * first calculation, calculations made after construction use these values.
	 */
	public CrtGammaModel(GammaModelData gammaModelData) {
		super(GammaModelType.CRT, gammaModelData);
		gammaModelData.setInputToOutputValues(CRT_GAMMA_MODEL_DATA);
	}

}
