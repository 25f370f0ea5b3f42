/*
 * Works out quality states for one host and monitor device. Two static helpers compare
 * check-sensor readings with calibration readings against fixed absolute tolerances. The instance
 * methods ask the quality data DAO for the state of each quality data class, fetching the DAO from
 * QualityDataDAOBean.instance() on every call. getStates first looks up the newest calibration
 * date for the LUT. If there is none, it drops the calibration-dependent classes; otherwise it
 * passes that date as minDate to every lookup. getOverallState reduces the collected states to the
 * greatest by State's natural ordering and falls back to WARN when no usable state is left.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.SeparateBacklightSensorCalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinAcceptanceTestReportData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinConstancyTestReportData;
import com.garrolor.dt.commons.quality.data.patterncheck.PatternCheckResultData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QualityDataStateProvider implements Serializable {

    /**
     * Absolute tolerance that createIcsState applies to each color when comparing the check
     * percentage with the calibration percentage.
     */
    public static final Tolerance TOLERANCE_ICS = new AbsoluteTolerance(2.5);

    /**
     * Absolute tolerance that createIssState applies to its single check-versus-calibration sensor
     * reading.
     */
    public static final Tolerance TOLERANCE_ISS = new AbsoluteTolerance(5);

    private static final long serialVersionUID = 1L;

    /**
     * Only colors from the calibration data are visited, and the loop returns at the first
     * problem. A color missing from the check data gives WARN, a color out of tolerance gives
     * STOP, and extra check-only colors are ignored. An empty calibration map gives OK. If both
     * kinds of problem occur, the result depends on the map's iteration order.
     */
    public static final State createIcsState(final InternalCalibrationSensorData calibSensorData, final InternalCalibrationSensorData checkSensorData) {
        final Map<ColorValueMonochrome, Double> calibPercentalValues = calibSensorData.createPercentalValues();
        final Map<ColorValueMonochrome, Double> checkPercentalValues = checkSensorData.createPercentalValues();
        final Iterator<Map.Entry<ColorValueMonochrome, Double>> iterator = calibPercentalValues.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<ColorValueMonochrome, Double> entry = iterator.next();
            if (!checkPercentalValues.containsKey(entry.getKey())) {
                LogHelper.warn(QualityDataStateProvider.class, "No check data for color %s, returning WARN", entry.getKey());
                return State.WARN;
            }

            // The check value is passed first and the calibration value second, as the reference.
            if (!TOLERANCE_ICS.isValueInTolerance(checkPercentalValues.get(entry.getKey()), entry.getValue())) {
                return State.STOP;
            }
        }
        return State.OK;
    }

    public static final State createIssState(final Long calibSensorValue, final Long checkSensorValue) {
        if (TOLERANCE_ISS.isValueInTolerance(checkSensorValue, calibSensorValue)) {
            return State.OK;
        }

        return State.STOP;
    }

    /**
     * Host part of the key that every DAO lookup in this class is filtered by.
     */
    private final String hostName;

    /**
     * Monitor part of the same lookup key.
     */
    private final String monitorDeviceId;

    public QualityDataStateProvider(final String hostName, final String monitorDeviceId) {
        this.hostName = hostName;
        this.monitorDeviceId = monitorDeviceId;
    }

    /**
     * getStates treats a null result as "no calibration recorded for this LUT" and then skips the
     * calibration-dependent classes.
     */
    public final Date findCalibrationDate(final LutNumber lutNumber) {
        return getQualityDataDao().findNewestCalibrationDate(getHostName(), getMonitorDeviceId(), lutNumber, null, null);
    }

    /**
     * Builds a fresh list on each call, so getStates can pass it to removeAll without any shared
     * state.
     */
    public final List<Class<? extends QualityData>> getCalibrationDependentClasses() {
        final List<Class<? extends QualityData>> classes = new ArrayList<Class<? extends QualityData>>();
        classes.add(CalibrationData.class);
        classes.add(HandsOnData.class);
        classes.add(HandsOffData.class);
        return classes;
    }

    public final String getHostName() {
        return hostName;
    }

    public final String getMonitorDeviceId() {
        return monitorDeviceId;
    }

    /**
     * A null collection, an empty one, or one holding only nulls all yield WARN. Null entries are
     * logged and skipped.
     */
    public final State getOverallState(final Collection<State> states) {
        if (states == null) {
            return State.WARN;
        }
        // The copy filters out nulls without modifying the caller's collection, because
        // Collections.max would fail on a null element.
        final Collection<State> newStates = new ArrayList<State>();
        for (final State state : states) {
            if (state == null) {
                LogHelper.warn(this, "states list contains unsupported 'null'");
                continue;
            }
            newStates.add(state);
        }

        // Collections.max throws on an empty collection, so this case is answered with WARN first.
        if (newStates.isEmpty()) {
            return State.WARN;
        }
        return Collections.max(newStates);
    }

    /**
     * Classes that have no state are missing from the map and so do not affect the result. If none
     * has a state, the result is WARN.
     */
    public final State getOverallState(final List<Class<? extends QualityData>> qualityDataBaseClasses, final LutNumber lutNumber) {
        return getOverallState(getStates(qualityDataBaseClasses, lutNumber).values());
    }

    public final State getOverallState(final LutNumber lutNumber) {
        return getOverallState(getStates(getQualityDataClasses(), lutNumber).values());
    }

    /**
     * Full set used by getStates(LutNumber) and getOverallState(LutNumber). It includes the three
     * classes that getCalibrationDependentClasses lists.
     */
    public final List<Class<? extends QualityData>> getQualityDataClasses() {
        final List<Class<? extends QualityData>> classes = new ArrayList<Class<? extends QualityData>>();
        classes.add(CalibrationData.class);
        classes.add(HandsOnData.class);
        classes.add(HandsOffData.class);
        classes.add(BasicDicomData.class);
        classes.add(SeparateBacklightSensorCalibrationData.class);
        classes.add(LuminanceUniformityMeasurementData.class);
        classes.add(PixelAnalyzerCheckData.class);
        classes.add(PatternCheckResultData.class);
        classes.add(DinAcceptanceTestReportData.class);
        classes.add(DinConstancyTestReportData.class);

        return classes;
    }

    /**
     * LUT-distinctive classes are looked up per LUT and reduced through
     * LutState.getOverallState(true); the result is null when no LutState is found. Other classes
     * ignore lutNumber. When called from getStates, minDate is the calibration date, or null if
     * there is none.
     */
    public final State getState(final Class<? extends QualityData> qualityDataBaseClass, final LutNumber lutNumber, final Date minDate) throws NullPointerException {
        if (LutDistinctiveQualityData.class.isAssignableFrom(qualityDataBaseClass)) {
            Verify.notNull("qualityDataBaseClass", qualityDataBaseClass);
            // The raw cast lets the wildcard class reach findLutState. The isAssignableFrom check
            // above is what ensures it is a LUT-distinctive class.
            final LutState lutState = getQualityDataDao().findLutState((Class) qualityDataBaseClass, getHostName(), getMonitorDeviceId(), lutNumber, minDate, null);
            return (lutState != null) ? lutState.getOverallState(true) : null;
        }
        return getQualityDataDao().findQualityDataState(qualityDataBaseClass, getHostName(), getMonitorDeviceId(), minDate, null);
    }

    public final Map<Class<? extends QualityData>, State> getStates(final List<Class<? extends QualityData>> qualityDataBaseClasses, final LutNumber lutNumber) {
        // Works on a copy so removeAll never touches the caller's list.
        final List<Class<? extends QualityData>> classes = new ArrayList<Class<? extends QualityData>>(qualityDataBaseClasses);
        final Map<Class<? extends QualityData>, State> map = new HashMap<Class<? extends QualityData>, State>();
        final Date calibrationDate = findCalibrationDate(lutNumber);
        if (calibrationDate == null) {
            // Without a calibration date, the calibration-dependent classes get no entry at all,
            // rather than being queried with a null minDate.
            classes.removeAll(getCalibrationDependentClasses());
        }

        for (final Class<? extends QualityData> qualityDataClass : classes) {
            final State state = getState(qualityDataClass, lutNumber, calibrationDate);
            // A null state leaves the class out of the map, so map size counts only the classes
            // that have a state.
            if (state != null) {
                map.put(qualityDataClass, state);
            }
        }

        return map;
    }

    public final Map<Class<? extends QualityData>, State> getStates(final LutNumber lutNumber) {
        return getStates(getQualityDataClasses(), lutNumber);
    }

    /**
     * Looked up on every call, so this serializable object holds no DAO reference in its fields.
     */
    private QualityDataDAO getQualityDataDao() {
        return QualityDataDAOBean.instance();
    }
}
