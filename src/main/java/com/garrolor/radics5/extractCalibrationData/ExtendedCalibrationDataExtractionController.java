/*
 * Reads the calibration archives attached to a monitor's LUT identifiers and turns them into one
 * CalibrationHistoryInfo per stored LUT record. startExtraction walks the valid identifiers,
 * merges archives that share a calibration date into one CalibrationData, and stores the resulting
 * collection in a field. getCalibrationHistoryInfoList later expands each CalibrationData into one
 * entry per LUT quality record, reading the values through an
 * ExtractCalibrationHistoryDataProvider. That field is the only state shared between the two
 * calls, so extraction must run first.
 */
package com.garrolor.radics5.extractCalibrationData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.CalibrationDataArchiveProvider;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.share.SensorKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

public class ExtendedCalibrationDataExtractionController implements CalibrationDataExtractionController {
    private final Monitor monitor;
    /**
     * Null until startExtraction completes; a later extraction replaces it with a fresh collection
     * rather than appending to it.
     */
    private Collection<CalibrationData> calibrationDatas = null;


    public ExtendedCalibrationDataExtractionController(final Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void startExtraction() throws OutOfRangeException, ResourceException, ExtractException {
        readCalibrationData();

    }

    private void readCalibrationData() throws OutOfRangeException, ResourceException, ExtractException {

        Collection<CalibrationData> calibrationDataCollection = new ArrayList<CalibrationData>();
        final LutHandler lutHandler = monitor.getLutHandler();
        // Example: three valid identifiers whose archives carry dates A, A and B yield two
        // CalibrationData objects, the first holding two LUT quality records and the second one,
        // which later become three history entries.
        for (final LutIdentifier lutIdentifier : lutHandler.getLutIdentifiers()) {
            if (!lutIdentifier.isValid()) {
                continue;
            }
            // The assert only runs when assertions are enabled; without them, the cast on the next
            // line is what rejects an identifier that provides no archive, with a
            // ClassCastException.
            assert(lutIdentifier instanceof CalibrationDataArchiveProvider);
            final CalibrationDataArchiveProvider archiveProvider = (CalibrationDataArchiveProvider) lutIdentifier;
            final CalibrationDataArchive archive = archiveProvider.getCalibrationDataArchive();

            CalibrationData calibrationData = null;
            // CalibrationDateを元にCalibrationDataが既にあるかチェックし、あれば使用する
            for (final CalibrationData readCalibrationData : calibrationDataCollection) {
                if (readCalibrationData.getDate().equals(archive.getCalibrationDate())) {
                    calibrationData = readCalibrationData;
                    break;
                }
            }
            if (calibrationData == null) {
                // Only the serial number and device type come from the archive; the first three
                // fields are left empty.
                final MeasurementDeviceInfo measurementDeviceInfo = new MeasurementDeviceInfo(
                        "",
                        "",
                        "",
                        archive.getMdevSerialNumber(),
                        archive.getMdevType());
                // Timing, working hours and temperature are taken from the first archive of each
                // date group; archives merged into an existing group contribute only their LUT
                // quality data.
                MonitorInfo monitorInfo = getMonitor().getMonitorInfo();
                monitorInfo.setTiming(archive.getTiming());
                monitorInfo.setWorkingHours((long) archive.getWorkingHours());
                monitorInfo.setMonitorTemperature((double) archive.getTemperature());
                calibrationData = new CalibrationData(monitorInfo, measurementDeviceInfo);
                calibrationData.setDate(archive.getCalibrationDate());
                calibrationData.setLocation(archive.getLocation());
                calibrationData.setOsType(archive.getOperatingSystem());
                calibrationData.setPerformedBy(archive.getUser());
                calibrationDataCollection.add(calibrationData);
            }
            // いずれの場合もLUTキャリブレーションの情報を追加する
            calibrationData.addLutCalibrationData(archive.createLutQualityData());

        }
        // Stored only after the loop finishes, so an exception thrown partway leaves the field's
        // previous value in place.
        setCalibrationDatas(calibrationDataCollection);
    }

    @Override
    public List<CalibrationHistoryInfo> getCalibrationHistoryInfoList() throws ResourceException, NoSuchElementException {
        // Requires a prior startExtraction, since before it this collection is null.
        Collection<CalibrationData> calibrationDataList = getCalibrationDatas();
        List<CalibrationHistoryInfo> allCalModeHistoryInfolist = new ArrayList<>();
        // Entries come out grouped by CalibrationData in the order the groups were created, then
        // in each group's LUT record order.
        for (CalibrationData calibrationData : calibrationDataList) {
            List<CalibrationHistoryInfo> list = createCalibrationHistoryInfoListFromCalibrationData(calibrationData);
            allCalModeHistoryInfolist.addAll(list);
        }

        return allCalModeHistoryInfolist;
    }

    private List<CalibrationHistoryInfo> createCalibrationHistoryInfoListFromCalibrationData(CalibrationData calibrationData) throws ResourceException, NoSuchElementException {
        List<CalibrationHistoryInfo> historyInfolist = new ArrayList<>();
        List<LutQualityData> qualityDataList = calibrationData.getUnmodifiableLutQualityDataList();
        for (LutQualityData qualityData : qualityDataList) {
            // The identifier is looked up again by LUT number so the provider reads this same
            // LUT's record from calibrationData; the three nulls leave manufacturer, monitor name
            // and serial number unset in the base provider.
            LutIdentifier lutIdentifier = monitor.getLutIdentifier(qualityData.getLutNumber());
            ExtractCalibrationHistoryDataProvider provider = new ExtractCalibrationHistoryDataProvider(monitor, null, null, null, lutIdentifier, calibrationData);
            CalibrationHistoryInfo historyInfo = createCalibrationHistoryInfo(lutIdentifier, provider);
            historyInfolist.add(historyInfo);
        }
        return historyInfolist;
    }

    private CalibrationHistoryInfo createCalibrationHistoryInfo(LutIdentifier lutIdentifier, ExtractCalibrationHistoryDataProvider provider) throws ResourceException {
        CalibrationHistoryInfo info = new CalibrationHistoryInfo();

        info.setLutNumber(lutIdentifier.getLutNumber().getValue().intValue());
        info.setTester(provider.getUser());
        info.setExecuteDate(convertISO8601(provider.getExecuteDate()));
        info.setOperatingTime(provider.getOperatingTime());
        info.setComputerName(provider.getComputerName());

        info.setMonitorWidth(provider.getMonitorWidth());
        info.setMonitorHeight(provider.getMonitorHeight());
        info.setColorDepth(provider.getColorDepth());
        info.setHorizontalFrequency(provider.getHorizonralFrequency());
        info.setVerticalFrequency(provider.getVerticalFrequency());

        // An external device of any type other than NONE gives its ID and serial, or an empty
        // serial when that is null; device info whose type is NONE is mapped to the built-in
        // backlight sensor with an empty serial; with no device info, neither sensor field is set.
        if (provider.isMeasurementDeviceUsed()) {
            info.setSensor(provider.getMeasurementDeviceId());
            info.setSensorSerialNo((provider.getMeasurementDeviceSerialNumber() != null) ? provider.getMeasurementDeviceSerialNumber() : "");
        } else if (provider.isMeasurementDeviceInfoAvailable()) {
            // モニタ内蔵センサのため、モニタ内蔵センサIDを設定する
            info.setSensor(SensorKit.convertToDeviceId(MeasurementDeviceType.BACKLIGHT_SENSOR));
            info.setSensorSerialNo("");
        }

        info.setGammaModelData(provider.getGammaModelData());
        info.setUseExternalSensorFlg(provider.isMeasurementDeviceUsed());

        info.setLevel(1);
        // キャリブレーションデータからAD値取得
        if (provider.getBacklightSensorValue() != null) {
            // intValue keeps only the low 32 bits of the Long, so values outside the int range
            // wrap; a null value leaves the AD value unset.
            info.setAdValue(provider.getBacklightSensorValue().intValue());
        }
        return info;
    }

    private String convertISO8601(Date executeDate) {
        // Formats the time in the JVM default time zone with its offset written as +hh:mm, or as Z
        // when the offset is zero; creating the formatter per call means no SimpleDateFormat
        // instance is shared across threads.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        return iso8601Format.format(executeDate);
    }

    private Monitor getMonitor() {
        return this.monitor;
    }

    private final void setCalibrationDatas(final Collection<CalibrationData> calibrationDatas) {
        this.calibrationDatas = calibrationDatas;
    }

    private final Collection<CalibrationData> getCalibrationDatas() {
        return this.calibrationDatas;
    }

}
