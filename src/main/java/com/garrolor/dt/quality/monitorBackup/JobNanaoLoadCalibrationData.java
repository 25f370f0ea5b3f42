package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.dao.EntityUtils;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Load all given {@link CalibrationData}s into the monitor
 */
public class JobNanaoLoadCalibrationData extends AbstractJobMonitorBackup<NanaoLcd, Void> {

    /**
     * May be null. Then nothing is loaded, but the caches are still reset.
     */
    private final List<CalibrationData> calibrationDataList;

    /**
     * @param calibrationDataList {@link CalibrationData} to be loaded
     * @param monitor {@link NanaoLcd}
     * @param progressListeners Any listeners that will receive progress notification
     */
    public JobNanaoLoadCalibrationData(List<CalibrationData> calibrationDataList, NanaoLcd monitor, ProgressListener... progressListeners) {
        super(monitor, null, null, progressListeners);
        this.calibrationDataList = calibrationDataList;
    }

    @Override
    protected final Void doCall0() throws ResourceException, FunctionException {
        try {
            // Early return on null. The finally block below still runs.
            if (getCalibrationDataList() == null) {
                return null;
            }
            // Two steps per entry plus one from the finally block. Example: 3 entries give a
            // maximum of 7.
            getProgressSupport().setMaxValue(getCalibrationDataList().size() * 2 + 1);

            // import the CalibrationData ordered by date, the latest one last
            if (getCalibrationDataList().size() > 0) {
                // Sorts the caller's list in place. The list must be mutable and every entry needs
                // a non-null date.
                Collections.sort(getCalibrationDataList(), new Comparator<CalibrationData>() {
                    @Override
                    public int compare(CalibrationData o1, CalibrationData o2) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });

                //copy and import all CalibrationData, give the copy the current date
                for (CalibrationData cd : getCalibrationDataList()) {
                    Date d = cd.getDate();
                    // The copy gets the current date and reset primary keys. The original date is
                    // kept in its notes.
                    CalibrationData restored = cd.clone();
                    restored.setDate(new Date());
                    // A null note yields the text "null" followed by the restore line.
                    restored.setNotes(restored.getNotes() + "\nRestored from " + d.toString());
                    EntityUtils.resetAllPrimaryKeys(restored);

                    // Save the restored calibration data to database
                    QualityDataDAOBean.instance().merge(restored);

                    getProgressSupport().increment();

                    // Add the restored LutQualityData from the calibration to the monitor
                    getMonitor().addLutQualityDataList(restored.getUnmodifiableLutQualityDataList());

                    getProgressSupport().increment();
                }
            }
        } finally {
            // Runs on every exit, including exceptions and a null list, so no cache keeps values
            // from before the load.
            getProgressSupport().increment();
            // in any case we need to reset any cached values
            LutAccessHelper.resetCachedLutIdentifiers(getMonitor());
            getMonitor().resetCachedRegisterValues(false);
            getMonitor().resetCachedGeneralPurposeData();
        }
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
        // Approx. 3 seconds estimated
        return 3;
    }

    private List<CalibrationData> getCalibrationDataList() {
        return calibrationDataList;
    }

    @Override
    protected final void initSubJobs() {
    }
}
