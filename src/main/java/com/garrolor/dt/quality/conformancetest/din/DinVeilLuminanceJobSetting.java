/*
 * A JPA entity that holds the settings for a DinVeilLuminanceJob and also acts as its factory.
 * createJob hands this setting and the given pattern generator and contexts to a new job, which
 * reads its dialog type back through getJobSetting. The constructors delegate to JobSetting,
 * either with a job ident alone or with a detachable flag as well.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.JobSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Job settings for the DIN conformance test job {@link DinVeilLuminanceJob}. See
 * {@link DinVeilLuminanceJob} for the different parts of the conformance test that are covered
 * by this job.
 */
@Entity
public class DinVeilLuminanceJobSetting extends JobSetting<DinVeilLuminanceJob> {

    private static final long serialVersionUID = 1L;

    /**
     * JPA needs this no-argument constructor to instantiate the entity.
     */
    public DinVeilLuminanceJobSetting() {
    }

    public DinVeilLuminanceJobSetting(final JobIdent jobIdent) {
        super(jobIdent);
    }

    public DinVeilLuminanceJobSetting(final JobIdent jobIdent, final boolean detachable) {
        super(jobIdent, detachable);
    }

    @Override
    public final DinVeilLuminanceJob createJob(final PatternGenerator patternGenerator,
            final DeviceContext deviceContext, final ConformanceTestEvaluationContext evaluationContext) {
        // Builds a new job on each call; the constructor of that job registers its event listener
        // at once.
        return new DinVeilLuminanceJob(this, patternGenerator, deviceContext, evaluationContext);
    }

    @Override
    @Transient
    public final String getJobLabel() {
        return getJobName();
    }
}
