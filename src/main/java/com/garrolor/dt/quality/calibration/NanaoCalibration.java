/*
 * Builds the Nanao LCD calibration as a series of sub-jobs, added in this order. First it unlocks
 * and activates the LUT of the first enabled LUT setting and unlocks the OSD. Next come the
 * optional backlight and natural response measurements, then the lookup table calibration, and
 * finally the OSD is locked again. No register values are listed for saving afterwards.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.NanaoCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.JobActivateLut;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesEizoDtLcd;
import com.garrolor.dt.quality.job.JobNanaoSetLockOsd;
import com.garrolor.dt.quality.job.JobSetLockLut;

import java.util.ArrayList;
import java.util.Collection;

public class NanaoCalibration extends AbstractEizoDtLcdCalibration<NanaoLcd, NanaoCalibrationSetting> {

    /**
     *
     * @param monitor
     *            the monitor instance the calibration will
     *            operate on.
     * @param patternGenerator
     *            the pattern generator.
     * @param measurementDevice
     *            A measurement device for measuring the monitor luminances and colors.
     * @param calibrationSetting
     *            settings for the calibration e.g. which LUTs to be calibrated
     * @param resultListener
     *            an optional resultListener getting informed about the calibration result.
     * @param progressListeners
     *            an optional array of progress listeners.
     * @throws ResourceException
     *             an exception has occurred while initializing the AbstractEizoDtLcdCalibration.
     */
    public NanaoCalibration(NanaoLcd monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice,
            NanaoCalibrationSetting calibrationSetting, ResultListener<CalibrationData> resultListener,
            ProgressListener... progressListeners)
                    throws ResourceException {

        // Performs no work of its own; the base class receives all arguments and holds the setting
        // that initCalibrationSubJobs reads.
        super(monitor, patternGenerator, measurementDevice, calibrationSetting, resultListener, progressListeners);
    }

    @Override
    protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() {
        // Returns a new empty list on each call, so no registers are saved after calibration.
        return new ArrayList<>();
    }

    @Override
    protected final void initCalibrationSubJobs() throws ResourceException {
        // Only the first enabled setting is used, because of the break. If no setting is enabled,
        // no LUT is unlocked or activated, but all later steps are still added.
        for (LutCalibrationSetting lutCalibrationSetting : this.getQualitySetting().getLutCalibrationSettings()) {
            if (lutCalibrationSetting.isEnabled()) {
                LutIdentifier lutIdentifier = LutAccessHelper.getLutIdentifier(getMonitor(), lutCalibrationSetting.getLutNumber());

                // The LUT lock flag is set to false before activation.
                addSubJob(new JobSetLockLut(this.getMonitor(), lutIdentifier, false));
                addSubJob(new JobActivateLut(getMonitor(), lutIdentifier, Boolean.FALSE, Boolean.FALSE));
                break;
            }
        }

        // Called with false here and with true in the last sub-job, so the OSD lock change
        // brackets all measurement and calibration jobs. Its progress is reported through this
        // job's progress support.
        addSubJob(new JobNanaoSetLockOsd(getMonitor(), false, this.getProgressSupport().asProgressListener()));

        if (this.shouldBacklightResponseFunctionBeMeasured()) {
            // The backlight response measurement uses an absolute tolerance of 1, added only when
            // the base class check allows it.
            addSubJobs(createJobMeasureBacklightResponseFunction(new AbsoluteTolerance(Integer.valueOf(1))));
        }
        if (this.shouldNaturalDisplayResponseFunctionBeMeasured()) {
            addSubJobs(createJobMeasureNaturalResponseFunction());
        }

        // Built by the base class from the quality setting, and added after any response
        // measurements it may rely on.
        JobCalibrateLookUpTablesEizoDtLcd calibrateLookUpTables = createJobCalibrateLookUpTables();

        addSubJob(calibrateLookUpTables);

        // Last sub-job: the OSD lock flag is set back to true.
        addSubJob(new JobNanaoSetLockOsd(getMonitor(), true, getProgressSupport().asProgressListener()));
    }

}
