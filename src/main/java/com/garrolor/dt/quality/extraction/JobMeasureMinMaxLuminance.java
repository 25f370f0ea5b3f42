/*
 * Measures the display's darkest and brightest output by showing a black square and then a white
 * square, each on the default surround colour of DisplayResponseFunction, and reading them with
 * the measurement device. The job has no sub-jobs and needs both the pattern generator and the
 * measurement device.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.job.MinMaxLuminanceValueContainer;

public class JobMeasureMinMaxLuminance extends AbstractQualityJob<Monitor, MinMaxLuminanceValueContainer> {
    public JobMeasureMinMaxLuminance(Monitor monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice, ResultListener<MinMaxLuminanceValueContainer> resultListener, ProgressListener... progressListeners) {
        super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
    }

    @Override public final void cleanUp(boolean abnormalTermination) throws Exception {
    }

    @Override protected final MinMaxLuminanceValueContainer doCall0() throws ResourceException {
        // Measurement mode is checked before either square is measured.
        assertMeasurementModeEnabled();

        // Java evaluates arguments left to right, so the black square is measured before the white
        // one, and their results go into the container in that order.
        return new MinMaxLuminanceValueContainer(
                measureSquare(ColorValue.BLACK, DisplayResponseFunction.DEFAULT_SURROUND_COLOR),
                measureSquare(ColorValue.WHITE, DisplayResponseFunction.DEFAULT_SURROUND_COLOR)
        );
    }

    @Override protected final int doGetEstimatedRunningTimeInSeconds() {
        // A fixed estimate of five seconds for the two readings.
        return 5;
    }

    @Override protected final void initSubJobs() {
    }

    @Override public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return true;
    }

    @Override public final boolean isPatternGeneratorRequiredByThisCallable() {
        return true;
    }
}
