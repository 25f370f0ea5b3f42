/*
 * Runs a maximum-contrast measurement as three ordered subjobs on a centered test square: white,
 * then black, then a results step. Each measuring subjob has a listener that writes its luminance
 * into this job's result object. The white listener also raises a MaxLuminanceMeasuredEvent
 * through the shared EventManagerBean, so DinVeilLuminanceJob instances can copy the value. The
 * result object is created in createResult and reached only through the cast in
 * getDinMaxContrastJobData, so the two must agree on DinMaxContrastJobData. The rest of the class
 * overrides hooks of AbstractMeasurementJob with fixed flags.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.NavigatableArrayList;
import com.garrolor.dt.commons.lang.NavigatableList;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinMaxContrastJobData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.AbstractTpSquare;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.quality.conformancetest.api.AbstractMeasurementJob;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.MeasurementSubjobSetting;

/**
 * DIN conformance test job that measures the following values:
 *
 * Part 1: Maximum contrast values (measurement of white and
 *         measurement of black)
 */
public class DinMaxContrastJob extends AbstractMeasurementJob<DinMaxContrastJobSetting> {

    public DinMaxContrastJob(final DinMaxContrastJobSetting jobSetting, final PatternGenerator patternGenerator,
            final DeviceContext deviceContext, final ConformanceTestEvaluationContext evaluationContext) {
        super(jobSetting, patternGenerator, deviceContext, evaluationContext);
    }

    @Override
    public final String getViewId() {
        return getJobSetting().getDialogType().getViewId();
    }

    @Override
    public final void initialize() throws ResourceException {
        // The test pattern is shown for every job, but device placement below is switched on only
        // when isMeasurementJob reports true.
        showTestpattern(true);

        if (isMeasurementJob()) {
            getPatternGenerator().setMeasurementDevicePlacementActive(true);
        }
    }

    @Override
    public final boolean isBackButtonRendered() {
        // On the first subjob there is no previous one, so the back button is hidden there and
        // shown from the black step onward.
        return isPreviousSubjobAvailable();
    }

    @Override
    protected final ConformanceTestJobData createResult() {
        // Must stay a DinMaxContrastJobData, because getDinMaxContrastJobData casts getResult to
        // that type for the listeners and for resetMeasuredValues.
        return new DinMaxContrastJobData();
    }

    @Override
    protected final NavigatableList<MeasurementSubjobSetting> createSubjobs() {
        // The order of the add calls is the step order: measureWhite, then measureBlack, then
        // showResults.
        final NavigatableList<MeasurementSubjobSetting> subjobList = new NavigatableArrayList<MeasurementSubjobSetting>();

        subjobList.add(new MeasurementSubjobSetting("measureWhite", new TpSquare(ColorValue.WHITE,
            ColorValue.BLACK, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER),
            new ResultListener<LuminanceValue>() {

                @Override
                public void applyResult(final LuminanceValue luminanceValue) {
                    // Stored on this job's result first; the event below carries the same
                    // LuminanceValue instance.
                    getDinMaxContrastJobData().setLuminanceMax(luminanceValue);
                    // Published, so that listening jobs can take over the max luminance
                    EventManagerBean.instance().raiseEvent(new MaxLuminanceMeasuredEvent(luminanceValue));
                }
            }));

        // Unlike the white step, both colors of this square are BLACK.
        subjobList.add(new MeasurementSubjobSetting("measureBlack", new TpSquare(ColorValue.BLACK,
            ColorValue.BLACK, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER),
            new ResultListener<LuminanceValue>() {

                @Override
                public void applyResult(final LuminanceValue luminanceValue) {
                    getDinMaxContrastJobData().setLuminanceMin(luminanceValue);
                }
            }));

        // A null listener means this step records no value into the result.
        subjobList.add(new MeasurementSubjobSetting("showResults", new TpSquare(ColorValue.BLACK, ColorValue.BLACK,
            AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER), null));

        return subjobList;
    }

    @Override
    protected final boolean isDefaultInstructionEnabled() {
        return true;
    }

    @Override
    protected boolean isPositionCheckNeeded() {
        // Keeps asking for a position check until isPositionChecked is true; this override is not
        // final, unlike the others here.
        return !isPositionChecked();
    }

    @Override
    protected final boolean isTriggeredMeasurementSuitable() {
        return true;
    }

    @Override
    protected final void resetMeasuredValues() {
        // Both values go back to null, but no event is raised, so a DinVeilLuminanceJob that
        // already copied the maximum keeps its copy.
        getDinMaxContrastJobData().setLuminanceMax(null);
        getDinMaxContrastJobData().setLuminanceMin(null);
    }

    private DinMaxContrastJobData getDinMaxContrastJobData() {
        // Fails with a ClassCastException if createResult ever returns a different result type.
        return (DinMaxContrastJobData) getResult();
    }
}
