package com.garrolor.dt.commons.measurement;

/**
 * A given break condition is checked on each iteration within
 * the {@link AbstractRingBufferMeasurement#doMeasure(com.garrolor.dt.commons.progress.ProgressListener...) doMeasure} method.
 * <br><br>
 * Creators have to pass break condition providers as constructor attributes.
 *
 * @param <T> type of the contents to verify the break condition on
 */
public interface BreakConditionProvider<T> {
	/**
	 * Read in the contents from {@code inputImageContents} to verify whether a
	 * break condition is met
	 * @param inputImageContents are the contents to verify for a break condition
	 * @return {@code true} if a break condition is met
	 */
	boolean isBreakCondition(T inputImageContents);
}
