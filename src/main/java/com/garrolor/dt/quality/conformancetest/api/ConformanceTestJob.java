package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * One step of a conformance test.
 */
@SuppressWarnings("javadoc")
public interface ConformanceTestJob<JOBSETTING extends JobSetting<?>> {
	/**
	 * In AbstractConformanceTestJob this marks the job canceled and then calls finalizeJob.
	 */
	void cancel() throws ResourceException;

	/**
	 * Also reached through cancel in AbstractConformanceTestJob.
	 */
	void finalizeJob() throws ResourceException;

	/**
	 * @return text for display at head of page
	 */
	String getHeadline();

	/**
	 * @param images
	 * @return text for display of job instruction; the arguments are placed between message parts
	 */
	String getInstruction(Object... images);

	JOBSETTING getJobSetting();

	ConformanceTestJobData getResult();

	String getViewId();

	void initialize() throws ResourceException;

	boolean isFinished();
}
