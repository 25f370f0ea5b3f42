/*
 * A concrete ring buffer measurement whose measure() runs the inherited doMeasure() loop and whose
 * pauses between samples go through ThreadHelper.interruptableSleep.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.progress.ProgressListener;

/**
 * An {@link AbstractRingBufferMeasurement} implementation that is thread interrupt aware.
 * The pauses between the single measurements use an interruptible sleep.
 * 
 */
public class InterruptibleRingBufferMeasurement<T> extends AbstractRingBufferMeasurement<T> {

    public InterruptibleRingBufferMeasurement(int timeoutInMillis, int intervalInMillis, Tolerance tolerance,
            MeasurementValueProvider<T> measurementValueProvider, RingBuffer<T> ringBuffer) {
        // No break condition providers are passed, so the provider array is empty and a run ends
        // only when the buffer is stable or the timeout expires.
        super(timeoutInMillis, intervalInMillis, tolerance, measurementValueProvider, ringBuffer);
    }

    @Override
    public final BigDecimal measure(ProgressListener... progressListeners)
            throws NoStableMeasurementException, MeasurementException {
        return doMeasure(progressListeners);
    }

    @Override
    protected final void doPause(long time) {
        ThreadHelper.interruptableSleep(time);
    }

}
