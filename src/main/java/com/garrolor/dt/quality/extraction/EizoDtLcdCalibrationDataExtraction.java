/*
 * Collects stored calibration data for the look-up tables of an EizoDtLcd monitor, without any
 * quality setting. For each LUT identifier the helper returns, sub-jobs are queued in this order:
 * activate that LUT, copy its backlight register value and gamma model data, then measure
 * backlight state and, where a front sensor exists, front-sensor values. All of these write into
 * one LutQualityData per LUT, which is added to the result before the jobs run. The LUT that was
 * active at the start is reactivated afterwards when at least one LUT was queued.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.EmptyQualitySetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.LutIdentifierDataHelper;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.api.JobActivateLut;

import java.util.Collection;

public class EizoDtLcdCalibrationDataExtraction extends AbstractQualityAction<EizoDtLcd, CalibrationData, EmptyQualitySetting> {
    public EizoDtLcdCalibrationDataExtraction(EizoDtLcd monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice, ResultListener<CalibrationData> resultListener, ProgressListener... progressListeners) throws ResourceException {
        // No quality setting is passed; the setting type here is EmptyQualitySetting.
        super(monitor, patternGenerator, measurementDevice, null, resultListener, progressListeners);
    }

    @Override protected final CalibrationData createQualityData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
        CalibrationData ret = new CalibrationData(monitorInfo, measurementDeviceInfo);

        return ret;
    }

    @Override protected final void initActionSubJobs() throws ResourceException {
        // Read now, while jobs are being queued, so the final sub-job can switch back to this LUT
        // after the loop has changed the active one.
        final LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
        final Collection<? extends LutIdentifier> idents = LutIdentifierDataHelper.getInstance().getValidLutIdentifiersWithoutCalibrationData(getMonitor());

        for (final LutIdentifier ident : idents) {
            assert ident.isValid();

            // This must come before the read job, which copies data from whichever LUT is active
            // when it runs.
            addSubJob(new JobActivateLut(getMonitor(), ident, Boolean.FALSE, Boolean.FALSE));

            final LutQualityData lutCalibrationData = new LutQualityData(ident.getLutNumber());

            addSubJob(new JobReadLutCalibrationData(getMonitor(), lutCalibrationData, getProgressSupport().asProgressListener()));

            addSubJob(new JobMeasureLutSpecificData(getMonitor(), getPatternGenerator(), new ResultListener<LutSpecificData>() {
                        @Override public void applyResult(LutSpecificData result) {
                            result.apply(lutCalibrationData);
                        }
                    }, getProgressSupport().asProgressListener()));

            // Added while still empty; the queued jobs fill it in later through the shared
            // reference.
            getQualityData().addLutCalibrationData(lutCalibrationData);
        }

        // restore the LUT that was active before the extraction
        if (idents.size() > 0) {
            addSubJob(new JobActivateLut(getMonitor(), activeLutIdentifier, false, false));
        }
    }
}
