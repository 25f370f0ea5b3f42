package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 *
 * Class that is used as {@link BreakConditionProvider} argument within
 * {@link AbstractRingBufferMeasurement} contructors.
 * <br><br>
 * This class indicates a {@code break condition} to {@link AbstractRingBufferMeasurement} -
 * in this implementation: if the luminance values are monotonic decreasing / increasing
 * (depending on the difference between current measured values and target values).
 * <br><br>
 * A break condition is checked after each measurement iteration at {@link AbstractRingBufferMeasurement#doMeasure(com.garrolor.dt.commons.progress.ProgressListener...)}.
 */
public class LuminanceMeasurementBreakCondition implements BreakConditionProvider<RingBuffer<LuminanceValue>> {
	private final LuminanceValue targetLuminance;

	/**
	 * The target is not checked for null. A null target fails only on the first check with a fully
	 * initialized buffer.
	 */
	public LuminanceMeasurementBreakCondition(LuminanceValue targetLuminance) {
		this.targetLuminance = targetLuminance;
	}

	@Override
	public final boolean isBreakCondition(RingBuffer<LuminanceValue> inputImageContents) {
		// only at the moment the RingBuffer is fully initialized
		if (inputImageContents.isFullyInitialized()) {
			// The first element of the sorted buffer stands for the current luminance.
			LuminanceValue currentLuminance = inputImageContents.getSortedBuffer().get(0);
			LuminanceValue targetLuminance = getTargetLuminance();

			// if current and target value differ less than 2cd -> no break condition
			if (Math.abs(targetLuminance.getCandelas() - currentLuminance.getCandelas()) < 2) {
				return false;
			}

			// if current luminance bigger than target luminance --> we must wait for luminance going down
			if (currentLuminance.compareTo(targetLuminance) > 0) {
				// The two branches differ only in the first isMonotonic argument. It is chosen by
				// whether the current value lies above or below the target.
				if (DTMath.isMonotonic(true, true, inputImageContents.getSortedBuffer())) {
					LogHelper.info(this, "!! break condition! : targetValue : %s  values : %s", targetLuminance, inputImageContents.toString());
					return true;
				}
			} else {
				// if current luminance smaller than target luminance --> we must wait for luminance going up
				if (DTMath.isMonotonic(false, true, inputImageContents.getSortedBuffer())) {
					LogHelper.info(this, "!! break condition! : targetValue : %s  values : %s", targetLuminance, inputImageContents.toString());
					return true;
				}
			}

		}

		return false;
	}

	private LuminanceValue getTargetLuminance() {
		return targetLuminance;
	}

	/* unwrap the LuminanceMeasurementBreakCondition into an array to give AbstractRingBufferMeasurement the right varargs */
	public final LuminanceMeasurementBreakCondition[] toArray() {
		return new LuminanceMeasurementBreakCondition[] {this};
	}

}
