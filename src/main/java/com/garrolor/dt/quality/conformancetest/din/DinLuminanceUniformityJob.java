/*
 * Runs a luminance-uniformity measurement as six subjobs in a fixed order: center, top-left,
 * top-right, bottom-left, bottom-right and a final result view. Each of the five measuring steps
 * shows a square at its position and hands the measured LuminanceValue to a listener. That
 * listener writes the value into the matching field of the result object made by createResult.
 * initialize shows the testpattern and, for measurement jobs, turns on measurement-device
 * placement on the pattern generator. resetMeasuredValues nulls the same five fields the listeners
 * fill.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.lang.NavigatableArrayList;
import com.garrolor.dt.commons.lang.NavigatableList;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinLuminanceUniformityJobData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.din.TpLuminanceUniformityCheck;
import com.garrolor.dt.quality.conformancetest.api.AbstractMeasurementJob;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.MeasurementSubjobSetting;

/**
 * For further documentation refer to {@link AbstractMeasurementJob}.
 *
 */
public class DinLuminanceUniformityJob
	extends AbstractMeasurementJob<DinLuminanceUniformityJobSetting> {

	/**
	 * Creates a new instance of DinLuminanceUniformityJob.
	 *
	 * @param jobSetting
	 *            m_jobSetting
	 * @param patternGenerator
	 *            m_patternGenerator
	 * @param deviceContext
	 *            m_deviceContext
	 * @param evaluationContext
	 *            m_evaluationContext
	 */
	public DinLuminanceUniformityJob(final DinLuminanceUniformityJobSetting jobSetting,
		final PatternGenerator patternGenerator, final DeviceContext deviceContext,
		final ConformanceTestEvaluationContext evaluationContext) {
		super(jobSetting, patternGenerator, deviceContext, evaluationContext);
	}

	@Override
	public final String getViewId() {
		// The view id comes from the dialog type held by this job's setting.
		return getJobSetting().getDialogType().getViewId();
	}

	@Override
	public final void initialize() throws ResourceException {
		// The testpattern is shown before placement is enabled, so the device is placed against a
		// visible pattern.
		showTestpattern(true);
		if (isMeasurementJob()) {
			getPatternGenerator().setMeasurementDevicePlacementActive(true);
		}
	}

	@Override
	public final boolean isBackButtonRendered() {
		// The back button is hidden on the first subjob, measureCenter, because no earlier subjob
		// exists there.
		return isPreviousSubjobAvailable();
	}

	@Override
	protected final ConformanceTestJobData createResult() {
		return new DinLuminanceUniformityJobData();
	}

	@Override
	protected final NavigatableList<MeasurementSubjobSetting> createSubjobs() {
		// List order is the step order, and each step's name is the first constructor argument.
		final NavigatableList<MeasurementSubjobSetting> subjobList =
			new NavigatableArrayList<MeasurementSubjobSetting>();

		subjobList.add(new MeasurementSubjobSetting("measureCenter",
			new TpLuminanceUniformityCheck(MeasurementSquarePosition.CENTER),
			new ResultListener<LuminanceValue>() {
				@Override
				public void applyResult(final LuminanceValue luminanceValue) {
					// Each listener writes one position. Adding a new position needs a setter here
					// and a matching reset in resetMeasuredValues.
					getDinLuminanceUniformityJobData().setLuminanceCenter(luminanceValue);
				}
			}));

		subjobList.add(new MeasurementSubjobSetting("measureTopLeft",
			new TpLuminanceUniformityCheck(MeasurementSquarePosition.TOP_LEFT),
			new ResultListener<LuminanceValue>() {
				@Override
				public void applyResult(final LuminanceValue luminanceValue) {
					getDinLuminanceUniformityJobData().setLuminanceTopLeft(luminanceValue);
				}
			}));

		subjobList.add(new MeasurementSubjobSetting("measureTopRight",
			new TpLuminanceUniformityCheck(MeasurementSquarePosition.TOP_RIGHT),
			new ResultListener<LuminanceValue>() {
				@Override
				public void applyResult(final LuminanceValue luminanceValue) {
					getDinLuminanceUniformityJobData().setLuminanceTopRight(luminanceValue);
				}
			}));

		subjobList.add(new MeasurementSubjobSetting("measureBottomLeft",
			new TpLuminanceUniformityCheck(MeasurementSquarePosition.BOTTOM_LEFT),
			new ResultListener<LuminanceValue>() {
				@Override
				public void applyResult(final LuminanceValue luminanceValue) {
					getDinLuminanceUniformityJobData().setLuminanceBottomLeft(luminanceValue);
				}
			}));

		subjobList.add(new MeasurementSubjobSetting("measureBottomRight",
			new TpLuminanceUniformityCheck(MeasurementSquarePosition.BOTTOM_RIGHT),
			new ResultListener<LuminanceValue>() {
				@Override
				public void applyResult(final LuminanceValue luminanceValue) {
					getDinLuminanceUniformityJobData().setLuminanceBottomRight(luminanceValue);
				}
			}));

		// The last step uses the no-argument pattern and a null listener, so it measures nothing
		// and stores nothing.
		subjobList.add(new MeasurementSubjobSetting("showResults",
			new TpLuminanceUniformityCheck(), null));
		return subjobList;
	}

	@Override
	protected final boolean isDefaultInstructionEnabled() {
		return true;
	}

	@Override
	protected boolean isPositionCheckNeeded() {
		// A position check is requested only until isPositionChecked reports true.
		return !isPositionChecked();
	}

	@Override
	protected final boolean isTriggeredMeasurementSuitable() {
		return true;
	}

	@Override
	protected final void resetMeasuredValues() {
		// All five positions are cleared, matching the five listeners above.
		getDinLuminanceUniformityJobData().setLuminanceBottomLeft(null);
		getDinLuminanceUniformityJobData().setLuminanceBottomRight(null);
		getDinLuminanceUniformityJobData().setLuminanceCenter(null);
		getDinLuminanceUniformityJobData().setLuminanceTopLeft(null);
		getDinLuminanceUniformityJobData().setLuminanceTopRight(null);
	}

	/**
	 * Returns the result.
	 *
	 * @return m_result
	 * @see #getResult()
	 */
	private DinLuminanceUniformityJobData getDinLuminanceUniformityJobData() {
		// The cast holds only while getResult returns the DinLuminanceUniformityJobData made by
		// createResult; any other type throws ClassCastException.
		return (DinLuminanceUniformityJobData) getResult();
	}

}
