/*
 * Copies the backlight register value and gamma model data of whichever LUT is active on the
 * monitor into a LutQualityData owned by the caller. The job produces no result of its own (Void,
 * with a null result listener) and uses neither a pattern generator nor a measurement device, so
 * the caller must activate the intended LUT before this job runs.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobReadLutCalibrationData extends AbstractQualityJob<EizoDtLcd, Void>{
    /**
     * Shared with the caller, which keeps the same reference and receives the values through it.
     */
    private final LutQualityData lutCalibrationData;

    public JobReadLutCalibrationData(EizoDtLcd monitor, LutQualityData lutCalibrationData, ProgressListener... progressListeners) {
        super(monitor, null, null, null, progressListeners);

        this.lutCalibrationData = lutCalibrationData;
    }

    @Override public final void cleanUp(boolean abnormalTermination) {
    }

    @Override protected final Void doCall0() throws ResourceException {
        final LutIdentifier lutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
        assert lutIdentifier.isValid();

        // The register value is unboxed to a primitive long, so the active identifier must carry
        // one.
        getLutCalibrationData().setBacklightRegisterValue(lutIdentifier.getBacklightRegisterValue().longValue());

        getLutCalibrationData().setGammaModelData(lutIdentifier.getGammaModelData());

        return null;
    }

    @Override protected void initSubJobs() {
    }

    @Override public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    public final LutQualityData getLutCalibrationData() {
        return lutCalibrationData;
    }

    @Override protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 2;
    }
}
