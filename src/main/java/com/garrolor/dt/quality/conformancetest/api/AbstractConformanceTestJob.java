/*
 * Holds the shared state of one conformance-test job: its setting, its device and evaluation
 * contexts, a free-text comment, a cancel flag and a result that is built lazily. Subclasses
 * supply the result object through createResult and decide whether the job measures. Headline and
 * instruction text come from the message provider, keyed by the setting's job ident and its
 * instruction key. Cancelling sets the flag before finalizeJob runs, so subclass cleanup already
 * sees isCanceled as true; nothing here clears the flag again.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobData;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestMessageProvider;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.manager.MeasurementDeviceManagerBean;
import com.garrolor.dt.monitor.api.Monitor;

@SuppressWarnings("javadoc")
public abstract class AbstractConformanceTestJob<JOBSETTING extends JobSetting<?>> implements ConformanceTestJob<JOBSETTING> {
	private boolean canceled;
	private String comment;
	private final DeviceContext deviceContext;
	private final ConformanceTestEvaluationContext evaluationContext;
	private final JOBSETTING jobSetting;
	private ConformanceTestJobData resultData;

	public AbstractConformanceTestJob(final JOBSETTING jobSetting, final DeviceContext deviceContext, final ConformanceTestEvaluationContext evaluationContext) {
		this.jobSetting = jobSetting;
		this.deviceContext = deviceContext;
		this.evaluationContext = evaluationContext;
	}

	@Override
	public final void cancel() throws ResourceException {
		canceled = true;
		finalizeJob();
	}

	public final String getComment() {
		return comment;
	}

	@Override
	public final String getHeadline() {
		return ConformanceTestMessageProvider.getInstance().getHeadline(getJobSetting().getJobIdent());
	}

	@Override
	public final String getInstruction(final Object... images) {
		return ConformanceTestMessageProvider.getInstance().getInstruction(getJobSetting().getInstructionMessageKey(), images);
	}

	public String getInstruction() {
		// Supplies one plain Object as the only image argument, so an instruction message with a
		// single placeholder still receives a value.
		return getInstruction(new Object());
	}

	@Override
	public final JOBSETTING getJobSetting() {
		return jobSetting;
	}

	public final MeasurementDevice getMeasurementDevice() {
		// The manager's selected device is looked up on every call rather than stored, so the job
		// follows whichever device is selected at the moment of use.
		return MeasurementDeviceManagerBean.getInstance().getSelectedDevice();
	}

	@Override
	public final ConformanceTestJobData getResult() {
		// The result is created once, on first access, and then cached; the job ident is stamped
		// onto whatever createResult returns, so subclasses need not set it, but createResult must
		// not return null or setJobIdent fails.
		if (resultData == null) {
			resultData = createResult();
			resultData.setJobIdent(getJobSetting().getJobIdent());
		}
		return resultData;
	}

	public abstract boolean isMeasurementJob();

	public final boolean isTestPassed() {
		// Calling this before any result exists triggers createResult through getResult.
		return getResult().isTestPassed();
	}

	public final void setComment(final String comment) {
		this.comment = comment;
	}

	protected abstract ConformanceTestJobData createResult();

	protected ConformanceTestEvaluationContext getEvaluationContext() {
		return evaluationContext;
	}

	protected final Monitor getMonitor() {
		return getDeviceContext().getMonitor();
	}

	protected final boolean isCanceled() {
		return canceled;
	}

	private DeviceContext getDeviceContext() {
		return deviceContext;
	}
}
