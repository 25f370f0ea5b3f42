/*
 * Adds a pattern generator and test-pattern info to the base job. Subclasses supply the pattern
 * through getTestpattern. showTestpattern either draws that pattern and makes the generator
 * visible, or only hides the generator.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

@SuppressWarnings("javadoc")
public abstract class AbstractTestpatternJob<JOBSETTING extends JobSetting<?>> extends AbstractConformanceTestJob<JOBSETTING> {
	private final PatternGenerator patternGenerator;
	private final TestpatternInfo testpatternInfo;

	public AbstractTestpatternJob(final JOBSETTING jobSetting, final PatternGenerator patternGenerator, final TestpatternInfo testpatternInfo, final DeviceContext deviceContext,
			final ConformanceTestEvaluationContext evaluationContext) {
		super(jobSetting, deviceContext, evaluationContext);
		this.patternGenerator = patternGenerator;
		this.testpatternInfo = testpatternInfo;
	}

	protected final PatternGenerator getPatternGenerator() {
		return patternGenerator;
	}

	protected abstract Testpattern getTestpattern();

	protected final TestpatternInfo getTestpatternInfo() {
		return testpatternInfo;
	}

	protected final void showTestpattern(final boolean show) throws ResourceException {
		if (show) {
			// The pattern is drawn before the state is switched to VISIBLE, so the generator
			// already holds the new pattern when it becomes visible.
			getPatternGenerator().draw(getTestpattern());
			getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.VISIBLE);
		} else {
			getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		}
	}
}
