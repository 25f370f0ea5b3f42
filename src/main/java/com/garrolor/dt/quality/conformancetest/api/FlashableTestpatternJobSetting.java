/*
 * Persistent job setting whose job flashes one area of its test pattern: it stores the flash area
 * and hands it, with the pattern info, to the TestpatternEvaluationJob that createJob builds.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

@Entity
public class FlashableTestpatternJobSetting extends AbstractTestpatternJobSetting<TestpatternEvaluationJob> {

	private static final long serialVersionUID = 1L;

	public FlashableTestpatternJobSetting() {
		super();
	}

	public FlashableTestpatternJobSetting(JobIdent jobIdent, TestpatternIdent testpatternIdent, TPAreas flashArea) {
		// Uses the inherited default for the detachable flag.
		this(jobIdent, testpatternIdent, flashArea, DEFAULT_DETACHABLE);
	}

	public FlashableTestpatternJobSetting(JobIdent jobIdent, TestpatternIdent testpatternIdent, TPAreas flashArea, boolean detachable) {
		super(jobIdent, testpatternIdent, detachable);
		setFlashArea(flashArea);
	}

	@Override
	public final TestpatternEvaluationJob createJob(PatternGenerator patternGenerator, DeviceContext deviceContext, ConformanceTestEvaluationContext evaluationContext) {
		return new TestpatternEvaluationJob(this, patternGenerator, getTestpatternInfo(), getFlashArea(), deviceContext, evaluationContext);
	}

	@Override
	@Transient
	public final String getJobLabel() {
		// The label is the job name from the base setting.
		return getJobName();
	}

	/**
	 * Stored by constant name, so reordering the TPAreas constants does not change saved values.
	 */
	@Enumerated(EnumType.STRING)
	protected TPAreas getFlashArea() {
		return flashArea;
	}

	protected void setFlashArea(TPAreas flashArea) {
		this.flashArea = flashArea;
	}


	/**
	 * When null, the created job reports itself as not flashable and its flash does nothing.
	 */
	private TPAreas flashArea;

}
