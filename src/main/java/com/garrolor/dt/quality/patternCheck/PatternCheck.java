/*
 * Runs one pattern check as a quality job. It draws the given test pattern on the monitor's
 * pattern generator, makes it visible, asks the UserInteraction for the user's verdict and returns
 * that as the job result. The pattern is hidden again in a finally block and once more in cleanUp,
 * which also hides the user dialog, so an aborted check does not leave the pattern on screen. The
 * job needs a pattern generator but no measurement device.
 */
package com.garrolor.dt.quality.patternCheck;

import com.garrolor.dt.commons.quality.data.patterncheck.PatternCheckResultData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * The pattern check job.
 */

public class PatternCheck extends AbstractQualityJob<Monitor, PatternCheckResultData> {

    private final Testpattern testpattern;
    private final UserInteraction userInteraction;
    private final String userName;

    /**
     * Constructor.
     *
     * @param monitor the monitor
     * @param patternGenerator The pattern generator.
     * @param testpattern the testpattern
     * @param userName the name of the performing user
     * @param userInteraction the user interaction
     */
    public PatternCheck(final Monitor monitor, final PatternGenerator patternGenerator, final Testpattern testpattern, final String userName, final UserInteraction userInteraction) {
        super(monitor, patternGenerator, null, null);
        this.testpattern = testpattern;
        this.userInteraction = userInteraction;
        this.userName = userName;
    }


    @Override
    public final void cleanUp(final boolean abnormalTermination) throws ResourceException {
        getUserInteraction().cleanUp();
        hideTestpattern();
    }


    public final Testpattern getTestpattern() {
        return testpattern;
    }


    @Override
    protected final void initSubJobs() {
        // no sub jobs
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return true;
    }


    @Override
    protected final PatternCheckResultData doCall0() throws ResourceException {

        cancelHook();

        showTestpattern();

        try {

            // Blocks until the user answers; the returned result carries the monitor info and the
            // performing user's name.
            return getUserInteraction().getPatternCheckResult(getMonitor().getMonitorInfo(), getUserName());
        } finally {
            // Hiding in finally means the pattern disappears whether the user answered or the
            // interaction threw.
            hideTestpattern();
        }
    }


    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 0;
    }


    protected final UserInteraction getUserInteraction() {
        return userInteraction;
    }

    protected final String getUserName() {
        return userName;
    }


    private void hideTestpattern() throws ResourceException {

         getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
    }


    private void showTestpattern() throws ResourceException {

        // Drawing comes before switching to VISIBLE, so the generator already holds the test
        // pattern when it is shown.
        getPatternGenerator().draw(getTestpattern());
        getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.VISIBLE);
    }
}
