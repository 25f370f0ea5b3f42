/*
 * Persistent job setting for showing a test pattern without flashing: the constructors pass a
 * pattern ident or info plus an optional detachable flag straight to the base class, and createJob
 * turns the setting into a TestpatternEvaluationJob.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class SimpleTestpatternJobSetting extends AbstractTestpatternJobSetting<TestpatternEvaluationJob> {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor that JPA needs to instantiate the entity when loading it.
	 */
	public SimpleTestpatternJobSetting() {
		super();
	}

	/**
	 * @see AbstractTestpatternJobSetting#AbstractTestpatternJobSetting(JobIdent, TestpatternIdent)
	 */
	public SimpleTestpatternJobSetting(JobIdent jobIdent, TestpatternIdent testpatternIdent) {
		super(jobIdent, testpatternIdent);
	}

	/**
	 * @see AbstractTestpatternJobSetting#AbstractTestpatternJobSetting(JobIdent, TestpatternIdent, boolean)
	 */
	public SimpleTestpatternJobSetting(JobIdent jobIdent, TestpatternIdent testpatternIdent, boolean detachable) {
		super(jobIdent, testpatternIdent, detachable);
	}

	/**
	 * @see AbstractTestpatternJobSetting#AbstractTestpatternJobSetting(JobIdent, TestpatternInfo)
	 */
	public SimpleTestpatternJobSetting(JobIdent jobIdent, TestpatternInfo testpatternInfo) {
		super(jobIdent, testpatternInfo);
	}

	/**
	 * @see AbstractTestpatternJobSetting#AbstractTestpatternJobSetting(JobIdent, TestpatternInfo, boolean)
	 */
	public SimpleTestpatternJobSetting(JobIdent jobIdent, TestpatternInfo testpatternInfo, boolean detachable) {
		super(jobIdent, testpatternInfo, detachable);
	}

	/**
	 * Uses the job constructor without an area, so the job's tpArea stays null and isFlashable is
	 * false.
	 */
	@Override
	public final TestpatternEvaluationJob createJob(PatternGenerator patternGenerator, DeviceContext deviceContext, ConformanceTestEvaluationContext evaluationContext) {
		return new TestpatternEvaluationJob(this, patternGenerator, getTestpatternInfo(), deviceContext, evaluationContext);
	}

	/**
	 * Transient, so the label is recomputed from the job name and never stored.
	 */
	@Override
	@Transient
	public final String getJobLabel() {
		return getJobName();
	}

}
