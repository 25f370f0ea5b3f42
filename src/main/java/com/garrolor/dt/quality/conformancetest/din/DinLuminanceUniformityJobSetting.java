package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.JobSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * for DIN_LUMINANCE_UNIFORMITY jobs. For further documentation refer to
 * {@link JobSetting}.
 *
 */
@Entity
public class DinLuminanceUniformityJobSetting extends JobSetting<DinLuminanceUniformityJob> {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of DinLuminanceUniformityJobSetting.
	 */
	public DinLuminanceUniformityJobSetting() {
		super();
	}

	/**
	 * Creates a new instance of DinLuminanceUniformityJobSetting.
	 *
	 * @param jobIdent
	 *            m_jobIdent
	 */
	public DinLuminanceUniformityJobSetting(final JobIdent jobIdent) {
		super(jobIdent);
	}

	/**
	 * Creates a new instance of DinLuminanceUniformityJobSetting.
	 *
	 * @param jobIdent
	 *            m_jobIdent
	 * @param detachable
	 *            m_detachable
	 */
	public DinLuminanceUniformityJobSetting(final JobIdent jobIdent, final boolean detachable) {
		// The detachable flag is handed unchanged to JobSetting.
		super(jobIdent, detachable);
	}

	/**
	 * Each call creates a new job bound to this setting and to the given generator and contexts.
	 */
	@Override
	public final DinLuminanceUniformityJob createJob(final PatternGenerator patternGenerator,
		final DeviceContext deviceContext, final ConformanceTestEvaluationContext evaluationContext) {
		return new DinLuminanceUniformityJob(this, patternGenerator, deviceContext, evaluationContext);
	}

	@Override
	@Transient
	public final String getJobLabel() {
		// The label is the job name, then "  -  ", then the message under the shown key in the
		// "messages" bundle, formatted with one null argument.
		return getJobName() + "  -  "
			+ MessageFormat.getMessageFromBundle("messages", "dinconformanceTest.jobNotMandatoryForQsRl",
				new Object[] { null });
	}

}
