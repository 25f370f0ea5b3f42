package com.garrolor.dt.commons.quality.gsdf;

import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.JNDIndex;

/**
 * Simple class to hold one error measurement of the GSDF
 * 
 */
public class GSDFItem {

	private final JNDIndex gsdfJnd;

	private final double gsdfLuminance;

	private final double deltaLuminanceToLuminance;

	/** Constructor for GSDF item holding one error measurement
	 * 
	 * 
	 * @param gsdfJnd
	 * @param gsdfLum
	 * @param deltaLumToLum
	 */
	public GSDFItem(double gsdfJnd, double gsdfLum, double deltaLumToLum) {
		super();

		this.gsdfJnd = new JNDIndex(gsdfJnd);
		this.gsdfLuminance = gsdfLum;
		this.deltaLuminanceToLuminance = deltaLumToLum;
	}

	public final double getDeltaLumToLum() {
		return deltaLuminanceToLuminance;
	}

	public final double getErrorPercentage() {
		// Signed deviation of the measured step from the target step, in percent. For example,
		// deltaLumToLum 1.1 and gsdfLum 1.0 give 10.0. A gsdfLum of zero yields an infinite or NaN
		// result, not an exception.
		return ((deltaLuminanceToLuminance - gsdfLuminance) / gsdfLuminance) * 100.0;
	}

	/** Shows if the current value is in tolerance
	 * @param tolerance specified tolerance
	 * @return if value is in tolerance
	 */
	public final boolean isValueInTolerance(Tolerance tolerance) {
		// The measured value is passed first and the target value second, the same pair used by
		// getErrorPercentage.
		return tolerance.isValueInTolerance(getDeltaLumToLum(), getGsdfLum());
	}

	public final JNDIndex getGsdfJnd() {
		return gsdfJnd;
	}

	public final double getGsdfLum() {
		return gsdfLuminance;
	}

	@Override
	public String toString() {
		return String.format("GSDFItem[gsdfJnd=%s, gsdfLum=%s, deltaLumToLum=%s]", gsdfJnd, gsdfLuminance,
				deltaLuminanceToLuminance);
	}

}
