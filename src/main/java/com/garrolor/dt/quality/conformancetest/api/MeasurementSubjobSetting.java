/*
 * Immutable description of one luminance measurement: an id, the pattern to show, a distance mode,
 * and the listener that setLuminance feeds the measured value to.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;

import java.util.concurrent.CancellationException;

public class MeasurementSubjobSetting {

	/**
	 * Used by the constructor that takes no distance mode.
	 */
	public static final DistanceMode DEFAULT_DISTANCE_MODE = DistanceMode.SURFACE;

	public MeasurementSubjobSetting(String idString, AdaptableMeasurementPattern pattern,
			ResultListener<LuminanceValue> resultListener) {
		this(idString, pattern, DEFAULT_DISTANCE_MODE, resultListener);
	}

	public MeasurementSubjobSetting(String idString, AdaptableMeasurementPattern pattern,
			DistanceMode distanceMode, ResultListener<LuminanceValue> resultListener) {
		this.pattern = pattern;
		this.idString = idString;
		this.resultListener = resultListener;
		this.distanceMode = distanceMode;
	}

	public final String getIdString() {
		return idString;
	}

	public final AdaptableMeasurementPattern getTestpattern() {
		return pattern;
	}

	/**
	 * Cancellation passes through unchanged; an interrupt sets the thread's flag again and
	 * surfaces as a CancellationException; any other listener failure is logged and dropped, so
	 * the caller carries on.
	 */
	public final void setLuminance(LuminanceValue luminanceValue) {
		try {
			resultListener.applyResult(luminanceValue);
		} catch (CancellationException e) {
			throw e;
		} catch (InterruptedException e) {
			// restore the interrupt flag and report as cancellation
			Thread.currentThread().interrupt();
			throw new CancellationException(e.getMessage());
		} catch (Exception e) {
			LogHelper.error(this, e, "error occurs to applyResult of resultListener");
		}
	}

	public final DistanceMode getDistanceMode() {
		return distanceMode;
	}


	private final AdaptableMeasurementPattern pattern;
	private final String idString;
	/**
	 * Receives each value passed to setLuminance; it must be non-null, since it is called without
	 * a check.
	 */
	private final ResultListener<LuminanceValue> resultListener;
	private final DistanceMode distanceMode;
}
