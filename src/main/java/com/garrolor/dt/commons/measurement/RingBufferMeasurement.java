/*
 * Runs a measurement that collects its values in a RingBuffer, with all of the measuring logic in
 * AbstractRingBufferMeasurement. The constructors only assemble the buffer and the break
 * conditions, measure hands off to doMeasure, and doPause supplies the waiting step through
 * ThreadHelper.uninterruptableSleep.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.BigDecimalConverter;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.progress.ProgressListener;

import java.util.Comparator;

/**
 * Implementation for a measurement with a "ringbuffer".
 * 
 *
 * @param <T> type of the measured values
 */
public class RingBufferMeasurement<T> extends AbstractRingBufferMeasurement<T> {

	public RingBufferMeasurement(final int timeoutInMillis,
            final int intervalInMillis,
            final Tolerance tolerance,
            final MeasurementValueProvider<T> measurementValueProvider,
            final Comparator<T> comparator,
            final BigDecimalConverter<T> bigDecimalConverter,
            final int bufferSize) {
		// The BigDecimalConverter constructor of RingBuffer calls Verify.greater, which rejects a
		// bufferSize of 0 or less with an IllegalArgumentException. No break condition providers
		// are given here, so the delegated constructor gets an empty varargs array.
		this(timeoutInMillis, intervalInMillis, tolerance, measurementValueProvider,
		        new RingBuffer<T>(comparator,bigDecimalConverter,bufferSize));
	}
	
	public RingBufferMeasurement(final int timeoutInMillis,
            final int intervalInMillis,
            final Tolerance tolerance,
            final MeasurementValueProvider<T> measurementValueProvider,
            final RingBuffer<T> ringBuffer,
            final BreakConditionProvider<RingBuffer<T>>... breakConditionProviders) {
	    
		super(timeoutInMillis, intervalInMillis, tolerance, measurementValueProvider, ringBuffer,breakConditionProviders);
	}

    /**
     * Creates a RingBufferMeasurement for {@link Integer}s.
     * 
     */
    public static final RingBufferMeasurement<Integer> integerMeasurement(final int timeoutInMillis,
            final int intervalInMillis,
            final Tolerance tolerance,
            final MeasurementValueProvider<Integer> measurementValueProvider,
            final int bufferSize)  {
        // RingBuffer.integerBuffer compares values with Integer::compare and turns each one into a
        // BigDecimal via doubleValue.
        return new RingBufferMeasurement<Integer>(timeoutInMillis,intervalInMillis,
                tolerance,measurementValueProvider,RingBuffer.integerBuffer(bufferSize), null)  ;
    }

    @Override
	public final BigDecimal measure(ProgressListener... optionalProgressListeners)
	        throws NoStableMeasurementException, MeasurementException {
		// The optional progress listeners are passed on as they are, and whatever the superclass
		// throws reaches the caller.
		return doMeasure(optionalProgressListeners);
	}

	@Override
	protected final void doPause(long millis) {
		// The superclass decides when this pause is called and for how many milliseconds.
		ThreadHelper.uninterruptableSleep(millis);
	}
}
