/*
 * Collects, for each requested LUT number, the newest calibration data stored for this host and
 * this monitor, and returns clones whose primary keys are reset. Results from all queries are
 * merged into one map, so a later query overwrites an earlier entry with the same key. An empty
 * LUT number list yields an empty result.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.dao.EntityUtils;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobSaveCalibrationData extends AbstractJobMonitorBackup<Monitor, List<CalibrationData>> {

  /**
   * LUT numbers queried one at a time in doCall0.
   */
  private final List<LutNumber> lutNumbers;

  public JobSaveCalibrationData(final List<LutNumber> lutNumbers,
    final Monitor monitor,
    final ResultListener<List<CalibrationData>> resultListener,
    final ProgressListener... progressListeners) {

    super(monitor, null, resultListener, progressListeners);
    this.lutNumbers = lutNumbers;

  }

  @Override
  protected final List<CalibrationData> doCall0() throws ResourceException {
    final Map<LutNumber, CalibrationData> map = new HashMap<LutNumber, CalibrationData>();
    for(LutNumber lutNumber : getLutNumbers()){
      map.putAll(QualityDataDAOBean.instance().findNewestLutDistinctiveQualityData(CalibrationData.class, Env.getHostname(),
          getMonitor().getDeviceId(), null, lutNumber));
    }

    final List<CalibrationData> listCheck = new ArrayList<CalibrationData>();
    final List<CalibrationData> listClone = new ArrayList<CalibrationData>();
    // listCheck compares with equals, so data found under several LUT numbers is cloned only once.
    // For example, if LUT 1 and LUT 2 map to equal data, one clone is returned. The order follows
    // HashMap iteration, not the order of lutNumbers.
    for (CalibrationData data : map.values()) {
        if (!listCheck.contains(data)) {
            listCheck.add(data);
            CalibrationData clone = data.clone();
            EntityUtils.resetAllPrimaryKeys(clone);
            listClone.add(clone);
        }
    }
    return listClone;
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() {
    return 1;
  }

  @Override
  protected final void initSubJobs() {
    // no sub jobs so far
  }

  private List<LutNumber> getLutNumbers() {
    return lutNumbers;
  }
}
