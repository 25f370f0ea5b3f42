/*
 * JPA entity holding the settings of the replacement-device job and acting as its factory:
 * createJob builds a ReplacementMeasurementDeviceJob bound to this setting and the given pattern
 * generator and contexts. The job label is just the job name and is marked @Transient, so it is
 * not persisted.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.JobSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class ReplacementMeasurementDeviceJobSetting
							extends JobSetting<ReplacementMeasurementDeviceJob> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * JPA needs a no-argument constructor to create entities when loading them.
	 */
	public ReplacementMeasurementDeviceJobSetting() {
		// no op
	}
	
	public ReplacementMeasurementDeviceJobSetting ( JobIdent jobIdent ) {
		super(jobIdent);
	}
	
	public ReplacementMeasurementDeviceJobSetting ( JobIdent jobIdent,
																									boolean detachable ) {
		super(jobIdent, detachable);
	}
	
	@Override
	public final ReplacementMeasurementDeviceJob createJob ( PatternGenerator patternGenerator,
																													 DeviceContext deviceContext,
																													 ConformanceTestEvaluationContext evaluationContext ) {
		return new ReplacementMeasurementDeviceJob ( this, patternGenerator, deviceContext, evaluationContext );
	}

	@Override
	@Transient
	public final String getJobLabel() {
		return getJobName();
	}
	
}
