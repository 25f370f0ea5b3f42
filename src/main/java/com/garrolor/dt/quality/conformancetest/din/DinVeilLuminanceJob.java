/*
 * Measures veil luminance on a centered black square in DistanceMode.DISTANCE, then shows a
 * results step. A white measurement for maximum luminance comes first only when no maximum is
 * known yet. The constructor registers a listener with EventManagerBean, so a
 * MaxLuminanceMeasuredEvent raised by DinMaxContrastJob copies that maximum into this job's result
 * through setLuminanceMax. createSubjobs checks the result's maximum, so the step list depends on
 * whether a maximum was set before it runs. For measurement jobs, initialize starts a triggered
 * measurement on the veil step when the controller offers one.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.NavigatableArrayList;
import com.garrolor.dt.commons.lang.NavigatableList;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinVeilLuminanceJobData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.AbstractTpSquare;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.quality.conformancetest.api.AbstractMeasurementJob;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.MeasurementSubjobSetting;

/**
 * DIN conformance test job that measures the following values:
 *
 * Part 1: Veil luminance (use triggered measurement for measurement of black)
 */
public class DinVeilLuminanceJob extends AbstractMeasurementJob<DinVeilLuminanceJobSetting> {

    /**
     * Id of the veil luminance subjob, given to its MeasurementSubjobSetting in createSubjobs.
     */
    public static final String VEIL_LUMINANCE_STEP_ID = "measureVeilLuminanceStep";

    /**
     * Field initializers run before the constructor body, so this listener already exists when it
     * is registered below.
     */
    private final EventListener<MaxLuminanceMeasuredEvent> maxLuminanceMeasuredEventListener =
            new EventListener<MaxLuminanceMeasuredEvent>() {

                @Override
                public void onEventFired(final MaxLuminanceMeasuredEvent event) {
                    setLuminanceMax(event.getMaxLuminanceValue());
                }
            };

    public DinVeilLuminanceJob(final DinVeilLuminanceJobSetting jobSetting, final PatternGenerator patternGenerator,
                               final DeviceContext deviceContext,
                               final ConformanceTestEvaluationContext evaluationContext) {
        super(jobSetting, patternGenerator, deviceContext, evaluationContext);

        // Each constructed job registers its own listener, so every live instance receives the
        // event.
        EventManagerBean.instance().addEventListener(
            MaxLuminanceMeasuredEvent.class, maxLuminanceMeasuredEventListener);
    }

    @Override
    public final String getViewId() {
        return getJobSetting().getDialogType().getViewId();
    }

    @Override
    public final void initialize() throws ResourceException {
        showTestpattern(true);

        if (isMeasurementJob()) {
            // Triggered measurement starts only on the veil step and only if the controller
            // reports it as available; the white step is measured without it.
            if (isVeilLuminanceStep() && getMeasurementController().isTriggeredMeasurementAvailable()) {
                getMeasurementController().startTriggeredMeasurement();
            }

            // Device placement is activated after any triggered measurement has been started.
            getPatternGenerator().setMeasurementDevicePlacementActive(true);
        }
    }

    @Override
    public final boolean isBackButtonRendered() {
        // Always false, so unlike DinMaxContrastJob this job never offers a back step.
        return false;
    }

    /**
     * Called by the event listener; it overwrites any maximum already present, including one from
     * the measureWhite step.
     */
    public final void setLuminanceMax(final LuminanceValue luminanceMax) {
        getDinVeilLuminanceJobData().setLuminanceMax(luminanceMax);
    }

    @Override
    protected final ConformanceTestJobData createResult() {
        return new DinVeilLuminanceJobData();
    }

    @Override
    protected final NavigatableList<MeasurementSubjobSetting> createSubjobs() {
        final NavigatableList<MeasurementSubjobSetting> subjobList = new NavigatableArrayList<MeasurementSubjobSetting>();

        // Example: if the white listener of DinMaxContrastJob raised the event before this runs,
        // the maximum is non-null and the list is [veil step, showResults]; otherwise it is
        // [measureWhite, veil step, showResults].
        if (getDinVeilLuminanceJobData().getLuminanceMax() == null) {
            subjobList.add(new MeasurementSubjobSetting("measureWhite", new TpSquare(ColorValue.WHITE,
                ColorValue.BLACK, AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER),
                new ResultListener<LuminanceValue>() {

                    @Override
                    public void applyResult(final LuminanceValue luminanceValue) {
                        getDinVeilLuminanceJobData().setLuminanceMax(luminanceValue);
                    }
                }));
        }

        // Subjob measured in DistanceMode.DISTANCE
        subjobList.add(new MeasurementSubjobSetting(VEIL_LUMINANCE_STEP_ID, new TpSquare(ColorValue.BLACK,
            ColorValue.BLACK, AbstractTpSquare.getDefaultSizePercentage(),
            MeasurementSquarePosition.CENTER), DistanceMode.DISTANCE, new ResultListener<LuminanceValue>() {
            @Override
                public void applyResult(final LuminanceValue luminanceValue) {
                    // Only the veil value is written here; the maximum comes from the white step
                    // or from the event.
                    getDinVeilLuminanceJobData().setVeilLuminance(luminanceValue);
                }
        }));

        // A null listener, so this step records nothing into the result.
        subjobList.add(new MeasurementSubjobSetting("showResults", new TpSquare(ColorValue.BLACK, ColorValue.BLACK,
            AbstractTpSquare.getDefaultSizePercentage(), MeasurementSquarePosition.CENTER), null));

        return subjobList;
    }

    @Override
    protected final boolean isDefaultInstructionEnabled() {
        // Returns false, so this job does not use the default instruction that DinMaxContrastJob
        // enables.
        return false;
    }

    @Override
    protected final boolean isPositionCheckNeeded() {
        // On the veil step this is always false; on any other step it is true until the position
        // has been checked.
        return !isVeilLuminanceStep() && !isPositionChecked();
    }

    @Override
    protected final boolean isTriggeredMeasurementSuitable() {
        return true;
    }

    @Override
    protected final void resetMeasuredValues() {
        // Also clears a maximum copied from the event, so a subjob list built after the reset
        // includes measureWhite again.
        getDinVeilLuminanceJobData().setLuminanceMax(null);
        getDinVeilLuminanceJobData().setVeilLuminance(null);
    }

    private DinVeilLuminanceJobData getDinVeilLuminanceJobData() {
        // Relies on createResult returning DinVeilLuminanceJobData; any other type fails the cast.
        return (DinVeilLuminanceJobData) getResult();
    }
}
