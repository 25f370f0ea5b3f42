/*
 * Drives an ordered list of luminance-measurement subjobs, each with its own test pattern and
 * distance mode, through a navigable iterator that is built lazily from createSubjobs. The nested
 * controller routes UI actions (back, restart, cancel, instruction text, button visibility) back
 * to this job. Each doMeasure call sets the distance mode, puts the pattern generator into its
 * measuring state, dims the monitor for a veil-luminance step where it can, reads a value, stores
 * it in the current subjob and advances. Subjobs that share a pattern class and position are
 * measured in the same call; a pattern change returns control so the device can be repositioned.
 * The positionChecked flag carries over between subjobs until the pattern changes.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.lang.NavigatableIterator;
import com.garrolor.dt.commons.lang.NavigatableList;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestMessageProvider;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.resourceman.UncheckedResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;
import com.garrolor.dt.quality.measurement.AbstractMeasurementController;
import com.garrolor.dt.quality.measurement.MeasureOutcome;
import com.garrolor.dt.quality.measurement.MeasurementCallback;
import com.garrolor.dt.quality.measurement.MeasurementController;
import com.garrolor.dt.quality.measurement.MeasurementControllerProvider;

@SuppressWarnings("javadoc")
public abstract class AbstractMeasurementJob<JOBSETTING extends JobSetting<?>> extends AbstractTestpatternJob<JOBSETTING> implements MeasurementCallback,
		MeasurementControllerProvider {

	/**
	 * Adapter that exposes this job's navigation and state to the generic measurement controller;
	 * its cancel button is never rendered, cancelMeasurement still cancels the whole job, and
	 * every measure outcome maps to "continue".
	 */
	private class ConformanceTestMeasurementController extends AbstractMeasurementController {
		public ConformanceTestMeasurementController(final MeasurementCallback listener, final MeasurementDevice device, final PatternGenerator patternGenerator) {
			super(listener, device, patternGenerator);
		}

		@Override
		public String backAction() throws ResourceException {
			return AbstractMeasurementJob.this.backAction();
		}

		@Override
		public String cancelMeasurement() throws ResourceException {
			AbstractMeasurementJob.this.cancel();
			return "cancel";
		}

		@Override
		public String getMeasureButtonId() {
			// isMeasurementJob here means another subjob is pending, so the id switches to
			// "measureButton" once the iterator is exhausted.
			return AbstractMeasurementJob.this.isMeasurementJob() ? "focussedElement" : "measureButton";
		}

		@Override
		public String getMeasureButtonLabelId() {
			return "conformanceTest.measure";
		}

		@Override
		public String getMeasurementInstruction() {
			return AbstractMeasurementJob.this.getSubjobInstruction();
		}

		@Override
		public boolean isBackButtonRendered() {
			return AbstractMeasurementJob.this.isBackButtonRendered();
		}

		@Override
		public boolean isCancelButtonRendered() {
			return false;
		}

		@Override
		public boolean isDefaultInstructionEnabled() {
			return AbstractMeasurementJob.this.isDefaultInstructionEnabled();
		}

		@Override
		public boolean isMeasurementFinished() {
			return AbstractMeasurementJob.this.isFinished();
		}

		@Override
		public boolean isRestartButtonRendered() {
			return AbstractMeasurementJob.this.isPreviousSubjobAvailable();
		}

		@Override
		public boolean isTriggeredMeasurementAvailable() {
			// The job's own suitability check runs first; only if it passes is the base controller
			// asked whether the device supports triggered measurement.
			if (!AbstractMeasurementJob.this.isTriggeredMeasurementSuitable()) {
				return false;
			}
			return isTriggeredMeasurementSupported();
		}

		@Override
		public String restartMeasurement() throws ResourceException {
			return AbstractMeasurementJob.this.restartMeasurement();
		}

		@Override
		protected String getOutcomeString(final MeasureOutcome measureOutcome) {
			return "continue";
		}
	}

	private MeasurementSubjobSetting currentSubjobSetting;
	private AdaptableMeasurementPattern lastTestpattern;
	private MeasurementController measurementController;
	private boolean positionChecked;
	private NavigatableIterator<MeasurementSubjobSetting> subjobIterator;
	private NavigatableList<MeasurementSubjobSetting> subjobs;

	public AbstractMeasurementJob(final JOBSETTING jobSetting, final PatternGenerator patternGenerator, final DeviceContext deviceContext,
			final ConformanceTestEvaluationContext evaluationContext) {
		super(jobSetting, patternGenerator, new DefaultTestpatternInfo(TestpatternIdent.MEASURE), deviceContext, evaluationContext);
	}

	/**
	 * The trigger thread is stopped before stepping back, so a running triggered measurement
	 * cannot record into the subjob being left. Clearing lastTestpattern after the switch makes
	 * isTestpatternChanged answer false until the next measurement.
	 */
	public synchronized String backAction() throws ResourceException {
		assert isPreviousSubjobAvailable();

		getMeasurementController().cancelTriggerThread();

		setCurrentSubjob(getSubjobIterator().previous());

		lastTestpattern = null;

		return "continue";
	}

	@Override
	public final MeasureOutcome doMeasure() throws ResourceException {
		// These preconditions are checked only when assertions are enabled: the job is not
		// finished and the device supports the current subjob's distance mode.
		assert !isFinished();
		assert getMeasurementDevice().getSupportedDistanceModes().contains(getCurrentSubjobSetting().getDistanceMode());
		final DistanceMode distanceMode = getCurrentSubjobSetting().getDistanceMode();
		getMeasurementDevice().setDistanceMode(distanceMode);
		// The previous generator state is saved here and restored in the outer finally, including
		// on WRONG_POSITION and on exceptions.
		final PatternGeneratorState previousPatternGeneratorState = getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
		try {
			ThreadHelper.uninterruptableSleep(300);
			final LuminanceValue value;
			// finishMeasurement sits in an inner finally, so a monitor dimmed by
			// prepareMeasurement is restored even when measure throws.
			try {
				prepareMeasurement();
				value = getMeasurementDevice().measure();
			} finally {
				finishMeasurement();
			}
			// On a wrong position the method returns before storing the value or advancing, so the
			// same subjob is measured again on the next call.
			if (isPositionCheckNeeded()) {
				final boolean positionCorrect = getMeasurementController().checkCorrectPosition(value, getTestpattern());
				if (!positionCorrect) {
					return MeasureOutcome.WRONG_POSITION;
				}
				setPositionChecked(true);
			}
			getCurrentSubjobSetting().setLuminance(value);
		} finally {
			getPatternGenerator().setPatternGeneratorState(previousPatternGeneratorState);
		}
		// Remembers the pattern just measured, so that after advancing isTestpatternChanged
		// compares the new subjob's pattern against it.
		lastTestpattern = getTestpattern();
		if (isNextSubjobAvailable()) {
			nextSubjob();
		}
		// Finished means the iterator has no next element, so FINISHED is returned as soon as the
		// advance exhausts it.
		if (isFinished()) {
			return MeasureOutcome.FINISHED;
		}
		// If the pattern is unchanged, the next subjob is measured at once by recursion, without
		// user action. For example, with subjobs A and B sharing pattern and position and C
		// differing, one call measures A and then B, and returns NEXT_MEASURMENT on reaching C.
		if (!isTestpatternChanged()) {
			return doMeasure();
		}
		return MeasureOutcome.NEXT_MEASURMENT;
	}

	@Override
	public void finalizeJob() throws ResourceException {
		getMeasurementController().cancelTriggerThread();
	}

	@Override
	public MeasurementController getMeasurementController() throws ResourceException {
		if (measurementController == null) {
			// Built on first use with this job as the callback and the device selected at that
			// moment; resetMeasurementController forces a fresh one on the next call.
			measurementController = new ConformanceTestMeasurementController(this, getMeasurementDevice(), getPatternGenerator());
		}
		return measurementController;
	}

	public String getSubjobInstruction() {
		try {
			// The text is keyed by the current subjob id with the crosshairs text as its argument;
			// the press-measure hint follows a line break only while triggered measurement is
			// inactive. ResourceException is wrapped because this method declares none.
			return ConformanceTestMessageProvider.getInstance().getInstruction(getCurrentSubjobSetting().getIdString(), MessageFormat.getMessage("common.crosshairs"))
					+ (getMeasurementController().isTriggeredMeasurementActive() ? "" : "<br/>" + MessageFormat.getMessage("dinconformanceTest.pressMeasureButton"));
		} catch (final ResourceException e) {
			throw new UncheckedResourceException(e);
		}
	}

	public String getVeilLuminanceMeasurementInstructionId() {
		// Empty when the current subjob is not the veil-luminance step; otherwise the auto or the
		// manual text is chosen by whether the monitor supports dimming out.
		String result = "";
		if (isVeilLuminanceStep()) {
			if (isMonitorDimOutSupported()) {
				result = MessageFormat.getMessage("dinconformanceTest.measureVeilLuminanceStep.auto");
			} else {
				result = MessageFormat.getMessage("dinconformanceTest.measureVeilLuminanceStep.manual");
			}
		}
		return result;
	}

	public abstract boolean isBackButtonRendered();

	@Override
	public boolean isFinished() {
		// This is the exact negation of isNextSubjobAvailable, so isMeasurementJob is true exactly
		// while the job is not finished.
		return !getSubjobIterator().hasNext();
	}

	@Override
	public boolean isMeasurementJob() {
		return isNextSubjobAvailable();
	}

	public final boolean isMonitorDimOutSupported() {
		return getMonitor().isDimOutSupported();
	}

	public boolean isNextSubjobAvailable() {
		return getSubjobIterator().hasNext();
	}

	public boolean isPreviousSubjobAvailable() {
		return getSubjobIterator().hasPrevious();
	}

	public boolean isVeilLuminanceStep() {
		return "measureVeilLuminanceStep".equals(getSubjobId());
	}

	/**
	 * Measured values are cleared first. Nulling the iterator and the current subjob makes
	 * getCurrentSubjobSetting call createSubjobs again, take element 0 and reset positionChecked;
	 * that subjob is then shown as current.
	 */
	public String restartMeasurement() throws ResourceException {
		resetMeasuredValues();

		getMeasurementController().cancelTriggerThread();

		subjobIterator = null;
		currentSubjobSetting = null;
		setCurrentSubjob(getCurrentSubjobSetting());
		return "continue";
	}

	protected abstract NavigatableList<MeasurementSubjobSetting> createSubjobs();

	protected final void finishMeasurement() throws ResourceException {
		final Monitor monitor = getMonitor();
		// Undims only if the monitor is dimmed, so for steps that were never dimmed this does
		// nothing.
		if (monitor.isDimmedOut() == true) {
			monitor.setDimmedOut(false);
		}
	}

	protected String getSubjobId() {
		return getCurrentSubjobSetting().getIdString();
	}

	protected NavigatableIterator<MeasurementSubjobSetting> getSubjobIterator() {
		// The list is created once; resetSubJobs and restartMeasurement discard it, so the next
		// call runs createSubjobs again.
		if (subjobIterator == null) {
			subjobs = createSubjobs();
			subjobIterator = subjobs.navigatableIterator();
		}
		return subjobIterator;
	}

	@Override
	protected AdaptableMeasurementPattern getTestpattern() {
		return getCurrentSubjobSetting().getTestpattern();
	}

	protected abstract boolean isDefaultInstructionEnabled();

	/**
	 * @return the positionChecked
	 */
	protected final boolean isPositionChecked() {
		return positionChecked;
	}

	protected abstract boolean isPositionCheckNeeded();

	protected abstract boolean isTriggeredMeasurementSuitable();

	protected final void prepareMeasurement() throws ResourceException {
		// Dims only on the veil-luminance step and only if the monitor supports it, then waits 500
		// ms before the reading; otherwise the manual instruction from
		// getVeilLuminanceMeasurementInstructionId applies.
		if (isVeilLuminanceStep() && getMonitor().isDimOutSupported()) {
			getMonitor().setDimmedOut(true);
			ThreadHelper.uninterruptableSleep(500);
		}
	}

	protected abstract void resetMeasuredValues();

	protected final void resetMeasurementController() {
		measurementController = null;
	}

	protected final void resetSubJobs() {
		subjobIterator = null;
		subjobs = null;
	}

	/**
	 * @param positionChecked
	 *            the positionChecked to set
	 */
	protected final void setPositionChecked(final boolean positionChecked) {
		this.positionChecked = positionChecked;
	}

	private MeasurementSubjobSetting getCurrentSubjobSetting() {
		// Picks element 0 without moving the iterator, and resets the position check every time a
		// subjob is picked this way.
		if (currentSubjobSetting == null) {
			currentSubjobSetting = getSubjobIterator().get(0);
			setPositionChecked(false);
		}
		return currentSubjobSetting;
	}

	/**
	 * No previous pattern counts as unchanged. A different pattern class, a different measurement
	 * position, or any veil-luminance step counts as changed, so a veil-luminance step is never
	 * measured inside the recursion in doMeasure.
	 */
	private boolean isTestpatternChanged() {
		if (lastTestpattern == null) {
			return false;
		}
		if (!lastTestpattern.getClass().equals(getTestpattern().getClass())) {
			return true;
		}
		if (isVeilLuminanceStep()) {
			return true;
		}
		if (lastTestpattern.getMeasurementPosition() != getTestpattern().getMeasurementPosition()) {
			return true;
		}
		return false;
	}

	private void nextSubjob() throws ResourceException {
		assert isNextSubjobAvailable();
		setCurrentSubjob(getSubjobIterator().next());
		// Once the new subjob leaves nothing after it, the trigger thread is stopped so no further
		// triggered measurement starts.
		if (!isNextSubjobAvailable()) {
			getMeasurementController().cancelTriggerThread();
		}
	}

	private void setCurrentSubjob(final MeasurementSubjobSetting measurementSubjobIdent) throws ResourceException {
		currentSubjobSetting = measurementSubjobIdent;
		// With no next subjob the pattern is hidden instead of drawn. On the veil-luminance step a
		// triggered measurement is started if it is available and not already running. A pattern
		// change clears the position check, and while the position is unchecked device-placement
		// mode is switched on.
		if (isNextSubjobAvailable()) {
			showTestpattern(true);
			if ("measureVeilLuminanceStep".equals(measurementSubjobIdent.getIdString())) {
				final MeasurementController controller = getMeasurementController();
				if (controller.isTriggeredMeasurementAvailable() && !controller.isTriggeredMeasurementActive()) {
					controller.startTriggeredMeasurement();
				}
			}
			if (isTestpatternChanged()) {
				setPositionChecked(false);
			}
			if (!isPositionChecked()) {
				getPatternGenerator().setMeasurementDevicePlacementActive(true);
			}
		} else {
			getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		}
	}
}
