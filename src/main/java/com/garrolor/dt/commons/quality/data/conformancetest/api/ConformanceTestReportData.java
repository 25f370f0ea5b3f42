/*
 * Persistent base for a conformance test report: it owns an ordered list of job data, a lazily
 * built evaluation context shared with those jobs, and optional gamma and miscellaneous data. The
 * report passes only if every job passes, and doGetState maps that to OK or STOP. Subclasses
 * supply the context through createEvaluationContext. A cached read-only view of the job list and
 * the context are both derived state. Changing the monitor application class discards both, and
 * they are rebuilt on next access so that the jobs get a fresh context.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

/**
 * Abstract base class implementing common features of DIN conformance test
 * report data.
 */
@Entity
public abstract class ConformanceTestReportData extends QualityData {

	private static final long serialVersionUID = 1L;

	/**
	 * Built lazily by getConformanceTestEvaluationContext; null means it must be rebuilt.
	 */
	private ConformanceTestEvaluationContext conformanceTestEvaluationContext;
	private GammaModelData gammaModelData;
	private List<ConformanceTestJobData> jobDataList;
	private Boolean luminanceCorrectionEnabled;
	private MiscellaneousConformanceTestData miscellaneousData;
	/**
	 * Cached read-only view of the job list; it is not serialized and is reset to null whenever
	 * the list or the context may have changed.
	 */
	private transient List<ConformanceTestJobData> unmodifiableJobDataList;
	private MonitorApplicationClass monitorApplicationClass;

	/**
	 * Explicit default constructor for JPA
	 */
	@Deprecated
	protected ConformanceTestReportData() {
		super();
	}

	/**
	 * Constructor of a new {@link ConformanceTestReportData} instance.
	 *
	 * @param monitorInfo
	 *            - the monitor information of this quality data
	 * @param measurementDeviceInfo
	 *            - the information of the measurement device
	 * @param qualityDataType
	 *            - the {@link QualityDataType} of the derived object
	 */
	protected ConformanceTestReportData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo, QualityDataType qualityDataType) {
		super(monitorInfo, measurementDeviceInfo, qualityDataType);
	}

	/**
	 * Adds a ConformanceTestJobData to the job data list. This is a common
	 * method that uses {@link #getJobDataList()}.
	 *
	 * @param jobData
	 *            the new job data to add
	 * @throws NullPointerException
	 *             if jobData is null
	 */
	public final void addJobData(final ConformanceTestJobData jobData) throws NullPointerException {
		Verify.notNull("jobData", jobData);
		// The job receives the same context instance as the report before it is added, and the
		// cached view is then dropped so that it is rebuilt over the current list.
		jobData.setConformanceTestEvaluationContext(getConformanceTestEvaluationContext());
		getJobDataList().add(jobData);
		unmodifiableJobDataList = null;
	}

	/**
	 * Clears the job data list.
	 */
	public final void clearJobData() {
		// Nulling the list rather than emptying it makes the next getJobDataList call create a
		// fresh empty list.
		jobDataList = null;
		unmodifiableJobDataList = null;
	}

	@Override
	public final State doGetState() {
		// An empty job list counts as passed, so a report with no jobs is OK.
		return (isConformanceTestPassed()) ? State.OK : State.STOP;
	}

	/**
	 * Returns a new empty list each time; subclasses may override it to add entries.
	 */
	@Transient
	public List<AdditionalReportData> getAdditionalDataList(Locale locale) {
		return new ArrayList<>();
	}

	/**
	 * The first call asks the subclass for a context, and later calls return that same instance
	 * until setMonitorApplicationClass clears it.
	 */
	@Transient
	public final ConformanceTestEvaluationContext getConformanceTestEvaluationContext() {
		if (conformanceTestEvaluationContext == null) {
			conformanceTestEvaluationContext = createEvaluationContext();
		}
		return conformanceTestEvaluationContext;
	}

	@OneToOne(cascade = CascadeType.ALL, optional = true)
	public GammaModelData getGammaModelData() {
		return gammaModelData;
	}

	/**
	 * A null stored value is replaced by false and kept, so the getter never returns null.
	 */
	public Boolean getLuminanceCorrectionEnabled() {
		if (luminanceCorrectionEnabled == null) {
			luminanceCorrectionEnabled = false;
		}
		return luminanceCorrectionEnabled;
	}

	@Transient
	public LuminanceCorrectionState getLuminanceCorrectionState() {
		return getLuminanceCorrectionEnabled() ? LuminanceCorrectionState.ENABLED : LuminanceCorrectionState.DISABLED;
	}

	@Embedded
	public MiscellaneousConformanceTestData getMiscellaneousData() {
		// Creating the object here makes isMiscellaneousDataSet return true from then on.
		if (miscellaneousData == null) {
			miscellaneousData = new MiscellaneousConformanceTestData();
		}
		return miscellaneousData;
	}

	/**
	 * A missing value defaults to DIN_A and is stored, so after the first read the field is never
	 * null.
	 */
	@Enumerated(EnumType.STRING)
	public MonitorApplicationClass getMonitorApplicationClass() {
		if (monitorApplicationClass == null) {
			monitorApplicationClass = MonitorApplicationClass.DIN_A;
		}
		return monitorApplicationClass;
	}

	@Transient
	public final String getResultString(Locale locale) {
		// The label key comes from the quality data type, and the passed or failed suffix is
		// looked up in the same locale.
		String testType = MessageFormat.getMessage(locale, getQualityDataType().getLabelMessageId());
		if (isConformanceTestPassed()) {
			return testType + " " + MessageFormat.getMessage(locale, "conformanceTest.passed");
		} else {
			return testType + " " + MessageFormat.getMessage(locale, "conformanceTest.failed");
		}
	}

	/**
	 * Before wrapping, each job is given the current context, so jobs loaded from storage or added
	 * through getJobDataList also share it. The wrapper is a view, so later direct changes to the
	 * backing list still show through.
	 */
	@Transient
	public final List<ConformanceTestJobData> getUnmodifiableJobDataList() {
		if (unmodifiableJobDataList == null) {
			for (ConformanceTestJobData jobData : getJobDataList()) {
				jobData.setConformanceTestEvaluationContext(getConformanceTestEvaluationContext());
			}
			unmodifiableJobDataList = Collections.unmodifiableList(getJobDataList());
		}
		return unmodifiableJobDataList;
	}

	@Transient
	public final boolean isConformanceTestPassed() {
		// Stops at the first failing job; each call goes through getUnmodifiableJobDataList, which
		// may rebuild the cache.
		for (ConformanceTestJobData jobData : getUnmodifiableJobDataList()) {
			if (!jobData.isTestPassed()) {
				return false;
			}
		}
		return true;
	}

	@Transient
	public boolean isLutInformationAvailable() {
		// Gamma data count only when present and valid.
		if ((getGammaModelData() != null) && getGammaModelData().isValid()) {
			return true;
		} else {
			return false;
		}
	}

	public final void setConformanceTestEvaluationContext(ConformanceTestEvaluationContext conformanceTestEvaluationContext) {
		// setMonitorApplicationClass resets the context, so it has to run first
		setMonitorApplicationClass(conformanceTestEvaluationContext.getMonitorApplicationClass());
		this.conformanceTestEvaluationContext = conformanceTestEvaluationContext;
	}

	public void setGammaModelData(GammaModelData gammaModelData) {
		this.gammaModelData = gammaModelData;
	}

	public void setLuminanceCorrectionEnabled(Boolean luminanceCorrectionState) {
		this.luminanceCorrectionEnabled = luminanceCorrectionState;
	}

	public void setMiscellaneousData(MiscellaneousConformanceTestData miscellaneousData) {
		this.miscellaneousData = miscellaneousData;
	}

	public void setMonitorApplicationClass(MonitorApplicationClass monitorApplicationClass) {
		this.monitorApplicationClass = monitorApplicationClass;
		// Both derived values are dropped, so the next access creates a new context for the new
		// class and hands it to every job.
		conformanceTestEvaluationContext = null;
		unmodifiableJobDataList = null;
	}

	/**
	 * Creates a ConformanceTestEvaluationContext
	 *
	 * @return
	 *         the context
	 */
	protected abstract ConformanceTestEvaluationContext createEvaluationContext();

	/**
	 * Finds and returns the ConformanceTestJobData by given jobIdent.
	 *
	 * @param jobIdent
	 *            the jobIdent to find
	 * @return the ConformanceTestJobData for given jobIdent
	 * @throws NoSuchElementException
	 *             if there exists no jobData for this jobIdent
	 */
	protected final ConformanceTestJobData find(JobIdent jobIdent) throws NoSuchElementException {
		// Matches by reference and returns the first match; the assert below is checked only when
		// assertions are enabled.
		for (ConformanceTestJobData jobData : getJobDataList()) {
			assert jobData != null : "jobData must not be null";
			if (jobData.getJobIdent() == jobIdent) {
				return jobData;
			}
		}
		throw new NoSuchElementException("No ConformanceTestJobData with jobIdent " + jobIdent + " in the jobDataList");
	}

	/**
	 * The index column keeps the job order stable across persistence.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@IndexColumn(name = "index")
	public List<ConformanceTestJobData> getJobDataList() {
		if (jobDataList == null) {
			jobDataList = new ArrayList<>();
		}
		return jobDataList;
	}

	@Transient
	protected boolean isMiscellaneousDataSet() {
		// Reads the field directly, so it reports whether miscellaneous data was set or created,
		// without creating it.
		if (miscellaneousData != null) {
			return true;
		}
		return false;
	}

	protected void setJobDataList(List<ConformanceTestJobData> jobDataList) {
		// Replacing the list invalidates the cached view, which would otherwise still wrap the old
		// list.
		this.jobDataList = jobDataList;
		unmodifiableJobDataList = null;
	}
}
