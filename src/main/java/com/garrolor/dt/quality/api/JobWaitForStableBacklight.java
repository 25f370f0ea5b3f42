/*
 * Waits until the monitor's output is stable, judged by X, Y and Z readings from the measurement
 * device. It shows a full white pattern on top of other windows, then takes a reading every 20
 * seconds. Each reading goes into its own ring buffer per channel, and the job stops once all
 * three buffers are stable within the tolerance. Reaching the 15-minute deadline and being
 * interrupted also end the job normally with null, so callers cannot tell these outcomes from
 * success by the return value.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.function.Function;

public class JobWaitForStableBacklight extends AbstractQualityJob<Monitor, Void> {

    /**
     * Kept here so doCall0 can call the device directly.
     */
    private final MeasurementDevice measurementDevice;

    private final PatternGenerator patternGenerator;

    public JobWaitForStableBacklight(final Monitor monitor_,
            final PatternGenerator patternGenerator_, final MeasurementDevice measurementDevice_,
            final ProgressListener... progressListeners_) {

        super(monitor_, patternGenerator_, measurementDevice_, null, progressListeners_);
        patternGenerator = patternGenerator_;
        measurementDevice = measurementDevice_;
    }

    /**
     * Reports a fixed 800 seconds, replacing the superclass calculation.
     */
    @Override
    public final int getEstimatedRunningTimeInSeconds() {
        return 800;
    }

    public final String getProgressName() {
        return "Wait for stable Backlight";
    }

    @Override
    public final boolean isMeasurementDeviceRequired() {
        return true;
    }

    @Override
    public void cleanUp(final boolean abnormalTermination_) throws Exception {
    }

    @Override
    public boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException {
        return false;
    }

    @Override
    public boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException {
        return false;
    }

    @Override
    protected Void doCall0() throws Exception {

        patternGenerator.draw(new TpSquare(ColorValue.WHITE, ColorValue.WHITE));
        patternGenerator.setPatternGeneratorState(PatternGeneratorState.TOP_MOST);

        // The three buffers are filled side by side from the same reading, so they always hold the
        // same number of entries.
        final RingBuffer<Double> ringBufferX = new NumberRingBuffer<Double>(3);
        final RingBuffer<Double> ringBufferY = new NumberRingBuffer<Double>(3);
        final RingBuffer<Double> ringBufferZ = new NumberRingBuffer<Double>(3);
        // Stability is judged against this one very tight percentage, shared by all three buffers
        // and the status text.
        final Tolerance tolerance = new PercentalTolerance(0.001d);

        final long start = Time.getStartTime();
        // 15 * 60 * 1000 is 900000, which sets the end of the polling loop.
        final long deadline = Time.getDeadline(15 * 60 * 1000);

        // Formats one buffer's state for the progress message when not every channel is stable
        // yet.
        Function<RingBuffer<?>, String> asString = rb -> rb.isStable(tolerance) ? "is stable"
                : "is not stable";

        // The check comes after the body, so at least one sleep and one reading happen. The 900000
        // window allows at most about 45 passes, and fewer, since each reading also takes time.
        do {
            try {
                // The sleep comes before each reading, so the first reading is taken only after 20
                // seconds.
                Thread.sleep(20 * 1000);
            } catch (final InterruptedException e_) {
                LogHelper.warn(this, e_, "got interrupted");
                // An interrupt ends the job like a success, with only a warning in the log.
                return null;
            }
            // Indices 0, 1 and 2 of the returned array are used as X, Y and Z.
            final double[] xyz = measurementDevice.measure().toXYZ();
            ringBufferX.add(xyz[0]);
            ringBufferY.add(xyz[1]);
            ringBufferZ.add(xyz[2]);

            // All three channels must be stable together. One channel that is still drifting keeps
            // the loop running.
            if (ringBufferX.isStable(tolerance) && ringBufferY.isStable(tolerance)
                    && ringBufferZ.isStable(tolerance)) {
                getProgressSupport().increment(
                        String.format("Stable after %d seconds", Time.getMillisSince(start) / 1000));
                return null;
            } else {
                getProgressSupport().increment(String.format("X %s, Y %s Z %s",
                        asString.apply(ringBufferX), asString.apply(ringBufferY),
                        asString.apply(ringBufferZ)));
            }

        } while (Time.isBeforeDeadline(deadline));

        // A timeout is reported only as a progress message, and the job still returns null.
        getProgressSupport().increment(String.format(
                "Timeout while waiting for stable backlight after %d seconds",
                Time.getMillisSince(start) / 1000));
        return null;
    }

    @Override
    protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 0;
    }

    @Override
    protected void initSubJobs() throws ResourceException {
    }
}
