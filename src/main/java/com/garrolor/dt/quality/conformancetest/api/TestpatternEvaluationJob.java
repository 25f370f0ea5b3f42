/*
 * Runs one test pattern evaluation step: initialize shows the pattern, the user may flash an area
 * of it and record a verdict and comment, and isFinished reports completion at once. Verdict and
 * comment live in the SimpleTestJobData made by createResult, which getSimpleTestJobData casts
 * back from getResult. Flashing needs an area, a FlashablePatGen on the monitor and a flashable
 * pattern.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;
import com.garrolor.dt.commons.quality.data.conformancetest.din.SimpleTestJobData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.FlashablePatGen;
import com.garrolor.dt.patgen.api.FlashableTestpattern;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

/**
 * Conformance test job that shows a test pattern for evaluation, optionally
 * flashing an area of it.
 * 
 * @see JobSetting
 */
public class TestpatternEvaluationJob extends AbstractTestpatternJob<AbstractTestpatternJobSetting<?>> {

	public TestpatternEvaluationJob(FlashableTestpatternJobSetting testpatternJobSetting,
			PatternGenerator patternGenerator, TestpatternInfo testpatternInfo, TPAreas tpArea,
			DeviceContext deviceContext, ConformanceTestEvaluationContext evaluationContext) {
		super(testpatternJobSetting, patternGenerator, testpatternInfo, deviceContext, evaluationContext);
		// The result starts as PASSED, so a job the user never marks is recorded as passed.
		setResultValue(ConformanceTestJobResultValue.PASSED);
		this.tpArea = tpArea;
	}

	public TestpatternEvaluationJob(SimpleTestpatternJobSetting testpatternJobSetting,
			PatternGenerator patternGenerator, TestpatternInfo testpatternInfo,
			DeviceContext deviceContext, ConformanceTestEvaluationContext evaluationContext) {
		super(testpatternJobSetting, patternGenerator, testpatternInfo, deviceContext, evaluationContext);
		setResultValue(ConformanceTestJobResultValue.PASSED);
	}

	@Override
	public void finalizeJob() {
	}

	/**
	 * Does nothing when isFlashable is false; otherwise switches the generator to MEASURE for the
	 * flash and restores the previous state in finally, even if flashing throws.
	 */
	public final void flash() throws ResourceException {
		if (!isFlashable()) {
			return;
		}

		FlashablePatGen pg = (FlashablePatGen)getMonitor().getPatternGenerator();
		PatternGeneratorState oldState = pg.setPatternGeneratorState(PatternGeneratorState.MEASURE);
		try {
			pg.flash(getFlashableTestpattern(), getTpArea());
		} finally {
			pg.setPatternGeneratorState(oldState);
		}
	}

	public final TPAreas getTpArea() {
		return tpArea;
	}

	public final String getUserComment() {
		String userComment = getSimpleTestJobData().getUserComment();
		if (userComment != null) {
			// Reverses setUserComment: a stored "a<br/>b" reads back as a, CRLF, b.
			userComment = userComment.replaceAll("<br/>", "\r\n");
		}
		return userComment;
	}

	@Override
	public final String getViewId() {
		return getJobSetting().getDialogType().getViewId();
	}

	@Override
	public final void initialize() throws ResourceException {
		showTestpattern(true);
	}

	@Override
	public final boolean isFinished() {
		// Always reports finished; the verdict is whatever the result holds when the caller moves
		// on.
		return true;
	}

	public final boolean isFlashable() throws ResourceException {
		return getTpArea() != null && getMonitor().getPatternGenerator() instanceof FlashablePatGen && getTestpattern() instanceof AbstractFlashableTestpattern;
	}

	@Override
	public boolean isMeasurementJob() {
		return false;
	}

	public final void setResultValue(ConformanceTestJobResultValue resultValue) {
		getSimpleTestJobData().setResultValue(resultValue);
	}

	public final void setUserComment(String userComment) {
		// The comment must be non-null; CRLF pairs are stored as "<br/>", while a lone LF is kept
		// as is.
		getSimpleTestJobData().setUserComment(userComment.replaceAll("\r\n", "<br/>"));
	}

	@Override
	protected final ConformanceTestJobData createResult() {
		return new SimpleTestJobData();
	}

	@Override
	protected final Testpattern getTestpattern() {
		// Builds a new pattern from the info on each call, including the calls from isFlashable
		// and flash.
		return TestpatternFactory.createTestpattern(getTestpatternInfo());
	}


	private FlashableTestpattern getFlashableTestpattern() {
		Testpattern testpattern = getTestpattern();
		if (!(testpattern instanceof FlashableTestpattern)) {
			// isFlashable tests for AbstractFlashableTestpattern; this check guards the cast to
			// the FlashableTestpattern type that flash needs.
			throw new ClassCastException(testpattern + " is not an instanceof FlashableTestpattern");
		}
		return (FlashableTestpattern)testpattern;
	}

	private SimpleTestJobData getSimpleTestJobData() {
		return (SimpleTestJobData)getResult();
	}


	private TPAreas tpArea;

}
