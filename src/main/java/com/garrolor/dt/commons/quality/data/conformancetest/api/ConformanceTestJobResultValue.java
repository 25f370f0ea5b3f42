/*
 * Two-valued outcome of a single conformance test job.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

public enum ConformanceTestJobResultValue {

	FAILED,
	PASSED;
}
