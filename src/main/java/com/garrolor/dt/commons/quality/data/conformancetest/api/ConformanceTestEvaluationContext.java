/*
 * Holds the monitor application class and three reference luminances that job data need to judge
 * their results. Every field starts null, and the no-argument constructor leaves the monitor
 * application class null too. ConformanceTestReportData builds one instance per report and hands
 * that same instance to each of its job data, so a change made through a setter is seen by all of
 * them.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Container that holds the data that are needed to evaluate the test results
 */
public class ConformanceTestEvaluationContext {

	private MonitorApplicationClass monitorApplicationClass;

	/**
	 * Each reference value stays null until its setter is called.
	 */
	private LuminanceValue referenceLmax;
	private LuminanceValue referenceLmin;
	private LuminanceValue referenceLs;

	public ConformanceTestEvaluationContext() {
	}

	public ConformanceTestEvaluationContext(MonitorApplicationClass monitorApplicationClass) {
		this.monitorApplicationClass = monitorApplicationClass;
	}

	public final MonitorApplicationClass getMonitorApplicationClass() {
		return monitorApplicationClass;
	}

	public final LuminanceValue getReferenceLmax() {
		return referenceLmax;
	}

	public final LuminanceValue getReferenceLmin() {
		return referenceLmin;
	}

	public final LuminanceValue getReferenceLs() {
		return referenceLs;
	}

	public final void setMonitorApplicationClass(MonitorApplicationClass monitorApplicationClass) {
		this.monitorApplicationClass = monitorApplicationClass;
	}

	public final void setReferenceLmax(LuminanceValue referenceLmax) {
		this.referenceLmax = referenceLmax;
	}

	public final void setReferenceLmin(LuminanceValue referenceLmin) {
		this.referenceLmin = referenceLmin;
	}

	public final void setReferenceLs(LuminanceValue referenceLs) {
		this.referenceLs = referenceLs;
	}
}
