/*
 * Abstract persistent base for conformance test settings: a subclass supplies
 * createJobSettingList, and getJobSettings(DeviceContext) calls it once to build the ordered job
 * list, which JPA then stores through the annotated property getters. The monitor application
 * class is held twice, in a transient evaluation context and as an integer ordinal column, and
 * setMonitorApplicationClass is the path that writes both.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestEvaluationContext;
import com.garrolor.dt.commons.quality.data.conformancetest.api.MonitorApplicationClass;
import com.garrolor.dt.commons.quality.setting.QualitySetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

/**
 * Base class for all conformance tests settings.
 */
@MappedSuperclass
public abstract class ConformanceTestSetting extends QualitySetting {

	private static final long serialVersionUID = 1L;

	public abstract List<JobSetting<?>> createJobSettingList(DeviceContext deviceContext);

	/**
	 * Every instance passes the same fixed device id to the superclass; the deprecated constructor
	 * discards its argument and ends up here too.
	 */
	public ConformanceTestSetting() {
		super("DEVICE_ID_IGNORED");
	}

	/**
	 * The given device id is ignored.
	 */
	@Deprecated
	public ConformanceTestSetting(String deviceId) {
		this();
	}

	@Transient
	public ConformanceTestEvaluationContext getConformanceTestEvaluationContext() {
		// Created on first access; a context made here does not receive the stored ordinal, so it
		// and getMonitorApplicationClass can differ until setMonitorApplicationClass runs.
		if (conformanceTestEvaluationContext == null) {
			conformanceTestEvaluationContext = new ConformanceTestEvaluationContext();
		}
		return conformanceTestEvaluationContext;
	}

	/**
	 * Cascading, eagerly loaded one-to-many whose index column keeps the list order across saves
	 * and loads.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@IndexColumn(name = "index")
	public List<JobSetting<?>> getJobSettings() {
		return jobSettings;
	}

	@Transient
	public final List<JobSetting<?>> getJobSettings(DeviceContext deviceContext) {
		// Builds the list only when none is set yet, so later calls ignore their device context
		// and return the same list.
		if (getJobSettings() == null) {
			jobSettings = createJobSettingList(deviceContext);
		}
		return jobSettings;
	}

	@Transient
	public MonitorApplicationClass getMonitorApplicationClass() {
		// An ordinal that was never set is 0, so this yields the first constant of
		// MonitorApplicationClass.
		return MonitorApplicationClass.values()[getMonitorApplicationClassOrdinal()];
	}

	public void setMonitorApplicationClass(MonitorApplicationClass monitorApplicationClass) {
		getConformanceTestEvaluationContext().setMonitorApplicationClass(monitorApplicationClass);
		monitorApplicationClassOrdinal = monitorApplicationClass.ordinal();
	}

	@Column(name = "monitorapplicationclass")
	protected Integer getMonitorApplicationClassOrdinal() {
		return monitorApplicationClassOrdinal;
	}

	protected void setMonitorApplicationClassOrdinal(Integer monitorApplicationClassOrdinal) {
		this.monitorApplicationClassOrdinal = monitorApplicationClassOrdinal;
	}

	@Transient
	public List<MonitorApplicationClass> getMonitorApplicationClasses() {
		// Returns a new list on each call, with these three classes in this order.
		List<MonitorApplicationClass> monitorApplicationClasses = new ArrayList<MonitorApplicationClass>();
		monitorApplicationClasses.add(MonitorApplicationClass.MAMMOGRAPHY);
		monitorApplicationClasses.add(MonitorApplicationClass.DIN_A);
		monitorApplicationClasses.add(MonitorApplicationClass.DIN_B);
		return monitorApplicationClasses;
	}

	public final void setConformanceTestEvaluationContext(ConformanceTestEvaluationContext conformanceTestEvaluationContext) {
		this.conformanceTestEvaluationContext = conformanceTestEvaluationContext;
		// The argument must be non-null, because its class is read at once and copied back into
		// the just-stored context and into the ordinal.
		setMonitorApplicationClass(conformanceTestEvaluationContext.getMonitorApplicationClass());
	}

	public void setJobSettings(List<JobSetting<?>> jobSettings) {
		this.jobSettings = jobSettings;
	}

	@Override
	public boolean valueEquals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!getClass().equals(obj.getClass()))
			return false;
		ConformanceTestSetting other = (ConformanceTestSetting) obj;
		if (jobSettings == null) {
			if (other.jobSettings != null)
				return false;
		} else if (!jobSettings.equals(other.jobSettings))
			return false;
		return true;
	}


	private int monitorApplicationClassOrdinal;
	private ConformanceTestEvaluationContext conformanceTestEvaluationContext;

	private List<JobSetting<?>> jobSettings;

}
