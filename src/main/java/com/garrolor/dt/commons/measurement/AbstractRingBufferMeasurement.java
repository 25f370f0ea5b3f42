/*
 * Samples values from a MeasurementValueProvider into a RingBuffer until the buffer is full and
 * stable within the tolerance, then returns the buffer's mean. A subclass supplies measure() and
 * the sleep in doPause(), and reaches the loop through the final doMeasure(). Each pass takes one
 * sample, reports the elapsed time as progress, checks stability, asks the break condition
 * providers, checks the timeout and then pauses for the rest of the interval. The ring buffer is
 * kept across calls and cleared at the start of every run.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;

public abstract class AbstractRingBufferMeasurement<T> {
	private final int interval;
	private final int timeoutInMillis;
	private final Tolerance tolerance;
	private final MeasurementValueProvider<T> measurementValueProvider;
	private final RingBuffer<T> ringBuffer;
	/**
	 * Holds whatever was passed as varargs, so it is an empty array when a constructor passes
	 * none. The providers are asked in array order, and the first one that returns true ends the
	 * run with the current mean.
	 */
	private final BreakConditionProvider<RingBuffer<T>>[] breakConditionProviders;
	
	public AbstractRingBufferMeasurement(int timeoutInMillis, int intervalInMillis, Tolerance tolerance, MeasurementValueProvider<T> measurementValueProvider, RingBuffer<T> ringBuffer, BreakConditionProvider<RingBuffer<T>>... breakConditionProviders) {
		this.interval = intervalInMillis;
		this.timeoutInMillis = timeoutInMillis;
		this.tolerance = tolerance;
		this.measurementValueProvider = measurementValueProvider;
		this.ringBuffer = ringBuffer;
		this.breakConditionProviders = breakConditionProviders;
	}
	
	private BreakConditionProvider<RingBuffer<T>>[] getBreakConditionProviders() {
		return breakConditionProviders;
	}

	private int getTimeoutInMillis() {
		return timeoutInMillis;
	}
	
	public final RingBuffer<T> getRingBuffer() {
		return ringBuffer;
	}
	
	public abstract com.garrolor.dt.commons.math.BigDecimal measure(ProgressListener... progressListeners) throws NoStableMeasurementException, MeasurementException;
	
	/**
	 * Clears the buffer first so that samples from an earlier run cannot make this run look
	 * stable.
	 */
	protected final com.garrolor.dt.commons.math.BigDecimal doMeasure(ProgressListener... progressListeners) throws NoStableMeasurementException, MeasurementException {
		getRingBuffer().clear();
		
		ProgressSupport progressSupport = new ProgressSupport(progressListeners);
		// The progress bar counts elapsed milliseconds and allows 2000 ms per buffer slot on top
		// of the timeout; for example, a timeout of 10000 and a size of 5 give a maximum of 20000.
		progressSupport.setMaxValue(getTimeoutInMillis() + getRingBuffer().size() * 2000);
		
		long startTimeInMillis = System.currentTimeMillis();
		long lastMeasurementTimeStamp = 0;
		
		for(;;) {
			// The timestamp is taken before the provider call, so a slow sample shortens the
			// following pause; with a 500 ms interval and a 200 ms sample, the pause is 300 ms.
			lastMeasurementTimeStamp = System.currentTimeMillis();
			
			getRingBuffer().add(measurementValueProvider.measure());
			
			progressSupport.progress((int) (System.currentTimeMillis() - startTimeInMillis));
			
			// a stable value is found !
			// for this one we need at least RingBuffer.size() measurements
			if (getRingBuffer().isFullyInitialized() && getRingBuffer().isStable(tolerance)) {
				BigDecimal mean = getRingBuffer().getMean();
				LogHelper.info(RingBufferMeasurement.class, "RingBuffer stable after %sms, mean=%s, ringBuffer=%s", System.currentTimeMillis() - startTimeInMillis, mean, ringBuffer);
				progressSupport.finish("Stable value = " + mean);
				return mean;
			}
			
			// When the property is unset it defaults to "true"; any other value skips the break
			// conditions, leaving only stability or the timeout to end the loop.
			if (System.getProperty("enableBreakConditionProviderMeasurement", "true").equals("true")) {
			
				// special treatment case - defined by the break condition providers
				for (BreakConditionProvider<RingBuffer<T>> breakConditionProvider : getBreakConditionProviders()) {
					if (breakConditionProvider.isBreakCondition(getRingBuffer())) {
						// Returns the mean without the stability check having passed.
						return getRingBuffer().getMean();
					}
				}
			
			}
			
			// check for timeout
			if (System.currentTimeMillis() >= startTimeInMillis + getTimeoutInMillis()) {
				// if we run into a timeout at this point the timeout was not sufficient
				assert getRingBuffer().isFullyInitialized() : "Did not expect to have a timeout while the RingBuffer is not fully initialized. Rethink about the timeout (current="
						+ getTimeoutInMillis()
						+ "ms) or what makes the measurement so slow";
				// The timeout is checked only after the stability and break checks, so the sample
				// that crosses the deadline can still end the run with a result.
				throw ExceptionFactory.createException(NoStableMeasurementException.class, "Could not measure a stable value after %sms! %s", (System.currentTimeMillis() - startTimeInMillis), ringBuffer);
			}
			
			// A sample that took longer than the interval gives a zero or negative time, which
			// pause() drops.
			pause(lastMeasurementTimeStamp + interval - System.currentTimeMillis());
			
		}
	}
	
	protected abstract void doPause(long time);
	
	/**
	 * Ensures doPause only ever receives a positive duration.
	 */
	protected final void pause(long time) {
		if (time <= 0) {
			return;
		}
		
		doPause(time);
	}
	
}
