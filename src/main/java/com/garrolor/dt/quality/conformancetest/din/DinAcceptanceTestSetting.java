/*
 * Builds, on each call, the ordered list of job settings that make up a DIN acceptance test for
 * one device, and stores nothing between calls. The list runs as follows: an installation check,
 * gray-value and geometry checks, resolution checks, two color checks only for color monitors, a
 * reference-image job, artifact checks, three measurement jobs and a reference-measurement job.
 * The reference image comes from a private helper that reads all image-based testpattern ids
 * through the DAO and loads one of them at random, so two calls can yield different reference
 * images.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.StatelessUntypedDAOBean;
import com.garrolor.dt.commons.dao.UntypedDAO;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinJobIdent;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.ImageBasedTestpatternInfo;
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
 * takes for DIN acceptance test jobs to process.
 *
 */
@Entity
public class DinAcceptanceTestSetting extends ConformanceTestSetting {

	/** The serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of DinAcceptanceTestSetting.
	 */
	public DinAcceptanceTestSetting() {
		super();
	}

	/**
	 * Creates a new instance of DinAcceptanceTestSetting.
	 *
	 * @param deviceId
	 *            the device id (not used)
	 */
	@Deprecated
	public DinAcceptanceTestSetting(final String deviceId) {
		// The deviceId argument is discarded, so the object is the same as one made by the
		// no-argument constructor.
		this();
	}

	/**
	 * The order of the add calls is the order of the jobs. A monitor that is not ColorType.COLOR
	 * gets 27 entries and a color monitor gets 29, because only the two color checks are
	 * conditional.
	 */
	@Override
	public final List<JobSetting<?>> createJobSettingList(final DeviceContext deviceContext) {
		final List<JobSetting<?>> resultList = new ArrayList<JobSetting<?>>();

		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.CHECK_INSTALLATION,
				TestpatternIdent.FLATBLACKFIELD));

		// The variable is declared JobSetting<?> so the gray-value job can be configured before it
		// is added.
		JobSetting<?> jobSetting;

		// - Image geometry check
		jobSetting = new FlashableTestpatternJobSetting(DinJobIdent.GRAYVALUE_GRADUATION,
				TestpatternIdent.GRAY, TPAreas.SHOW_CONTRAST);
		// Only the gray-value graduation job gets the "Din" instruction-id extension; every other
		// job here keeps its default.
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

		// getMonitor() must return non-null or this throws. For any color type other than COLOR
		// both color jobs are skipped, and every later job moves two places forward.
		if (deviceContext.getMonitor().getMonitorColorType() == ColorType.COLOR) {
			resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.COLOR_CONVERGENCE,
					TestpatternIdent.GRAY));
			resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.COLOR_HUE_ZONES,
					TestpatternIdent.GRAY));
		}

		// - Reference image
		resultList.add(new SimpleTestpatternJobSetting(DinJobIdent.REFERENCE_IMAGE,
				findRandomTestpatternInfo(), false));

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
		resultList.add(new DinMaxContrastJobSetting(DinJobIdent.MEASURE_MAX_CONTRAST, false));
		// The trailing false goes through the two-argument constructor to JobSetting as the
		// detachable flag.
		resultList.add(new DinLuminanceUniformityJobSetting(DinJobIdent.MEASURE_LUMINANCE_UNIFORMITY, false));
		resultList.add(new DinVeilLuminanceJobSetting(DinJobIdent.MEASURE_VEIL_LUMINANCE, false));

		// This job is always appended last.
		resultList.add(new ReplacementMeasurementDeviceJobSetting(DinJobIdent.REFERENCE_MEASUREMENTS, false));

		return resultList;
	}

	/**
	 * Finds a random image based testpattern.
	 *
	 * @return the testpattern info; null if there are no testpatterns
	 */
	private final ImageBasedTestpatternInfo findRandomTestpatternInfo() {
		// The DAO is fetched through its static accessor on every call; the helper runs once per
		// list built.
		final UntypedDAO dao = StatelessUntypedDAOBean.instance();
		// Only ids are loaded first, so a single full entity is fetched later, whatever the table
		// size.
		final List<Long> idList = dao.getResultList(Long.class,
			"SELECT e.id FROM %s AS e ", ImageBasedTestpatternInfo.class);
		// With no rows this returns null, and the reference-image job is then built with a null
		// testpattern info.
		if ((idList == null) || idList.isEmpty()) {
			return null;
		}
		// Math.random() lies in [0,1), so the index lies in 0..size-1. For example, size 4 with
		// 0.9 gives 3.6, which truncates to 3.
		final int randomPos = (int) (idList.size() * Math.random());
		// The chosen id is bound to the :id parameter to load that single entity.
		final ImageBasedTestpatternInfo result = dao.getSingleResult(ImageBasedTestpatternInfo.class,
			"SELECT e FROM %s AS e WHERE e.id=:id", ImageBasedTestpatternInfo.class,
			new QueryParameter("id", idList.get(randomPos)));
		return result;
	}
}
