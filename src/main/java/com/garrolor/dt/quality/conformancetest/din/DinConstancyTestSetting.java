/*
 * Builds, on each call, the ordered list of job settings for a DIN constancy test, and uses no DAO
 * or stored state. It follows the same sequence as the acceptance setting but has no
 * reference-image job and no reference-measurement job. It also builds the luminance-uniformity
 * job with the one-argument constructor and then disables it. A monitor that is not
 * ColorType.COLOR gets 25 entries; a color monitor gets 27.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinJobIdent;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.quality.conformancetest.api.ConformanceTestSetting;
import com.garrolor.dt.quality.conformancetest.api.DeviceContext;
import com.garrolor.dt.quality.conformancetest.api.FlashableTestpatternJobSetting;
import com.garrolor.dt.quality.conformancetest.api.JobSetting;
import com.garrolor.dt.quality.conformancetest.api.SimpleTestpatternJobSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

/**
 * takes for DIN constancy test jobs to process.
 *
 */
@Entity
public class DinConstancyTestSetting extends ConformanceTestSetting {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of DinConstancyTestSetting.
	 */
	public DinConstancyTestSetting() {
		super();
	}

	/**
	 * Creates a new instance of DinConstancyTestSetting.
	 *
	 * @param deviceId
	 *            the device id (not used)
	 */
	@Deprecated
	public DinConstancyTestSetting(final String deviceId) {
		// The deviceId argument is discarded, so the object is the same as one made by the
		// no-argument constructor.
		this();
	}

	/**
	 * A fresh list is returned each time, and the job order is the order of the add calls.
	 */
	@Override
	public final List<JobSetting<?>> createJobSettingList(final DeviceContext deviceContext) {
		final List<JobSetting<?>> resultList = new ArrayList<JobSetting<?>>();

		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.CHECK_INSTALLATION,
				TestpatternIdent.FLATBLACKFIELD));

		// This local lets a job be configured after it is constructed and before it is added.
		JobSetting<?> jobSetting;

		// - Image geometry check
		jobSetting = new FlashableTestpatternJobSetting(DinJobIdent.GRAYVALUE_GRADUATION,
				TestpatternIdent.GRAY, TPAreas.SHOW_CONTRAST);
		// Only the gray-value graduation job is given the "Din" instruction-id extension.
		jobSetting.setInstructionIdExtension("Din");
		resultList.add(jobSetting);
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.GEOMETRY_CORNERS,
				TestpatternIdent.GEOMETRY, TPAreas.SHOW_GEOMETRY_CORNERS));
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.GEOMETRY_BORDER_LENGTH,
				TestpatternIdent.GEOMETRY, TPAreas.SHOW_GEOMETRY_BORDER));
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.GEOMETRY_BORDER_PATTERN_VISIBLE,
				TestpatternIdent.GEOMETRY, TPAreas.SHOW_GEOMETRY_PATTERN));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.GEOMETRY_COMPLETELY_VISIBLE,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.GEOMETRY_SHIFT,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.GEOMETRY_CIRCLE,
				TestpatternIdent.GEOMETRY));

		// - Color and resolution check
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.RESOLUTION_HORIZONTAL_100,
				TestpatternIdent.RESOLUTION, TPAreas.SHOW_H100));
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.RESOLUTION_VERTICAL_100,
				TestpatternIdent.RESOLUTION, TPAreas.SHOW_V100));
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.RESOLUTION_HORIZONTAL_25,
				TestpatternIdent.RESOLUTION, TPAreas.SHOW_H25));
		resultList.add(new FlashableTestpatternJobSetting(DinJobIdent.RESOLUTION_VERTICAL_25,
				TestpatternIdent.RESOLUTION, TPAreas.SHOW_V25));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.RESOLUTION_ROW_DISTANCE,
				TestpatternIdent.RESOLUTION));

		// getMonitor() must be non-null. The two color checks are added only for COLOR monitors,
		// and both are skipped together for any other type.
		if (deviceContext.getMonitor().getMonitorColorType() == ColorType.COLOR) {
			resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.COLOR_CONVERGENCE,
					TestpatternIdent.GRAY));
			resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.COLOR_HUE_ZONES,
					TestpatternIdent.GRAY));
		}

		// - Artifacts
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_PIXEL_ERRORS,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_GHOST_IMAGES,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_ECHOES,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_SPOTS,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_RETRACE_LINES,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.ARTIFACTS_FLICKER,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.IMAGE_MOVEMENTS,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.TIME_DEPENDANT_MOVEMENTS,
				TestpatternIdent.GEOMETRY));
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.MOVEMENTS_WITHIN_IMAGE,
				TestpatternIdent.GEOMETRY));
		// The false here and for the veil-luminance job is passed as the constructor's boolean
		// flag.
		resultList.add(new DinMaxContrastJobSetting(DinJobIdent.MEASURE_MAX_CONTRAST, false));
		// The one-argument constructor leaves the detachable flag to whatever JobSetting(jobIdent)
		// sets.
		jobSetting = new DinLuminanceUniformityJobSetting(DinJobIdent.MEASURE_LUMINANCE_UNIFORMITY);
		// The job stays in the list at its fixed position but is switched off.
		jobSetting.setEnabled(false);
		resultList.add(jobSetting);
		resultList.add(new DinVeilLuminanceJobSetting(DinJobIdent.MEASURE_VEIL_LUMINANCE, false));

		// The veil-luminance job is always the last entry.
		return resultList;
	}

}
