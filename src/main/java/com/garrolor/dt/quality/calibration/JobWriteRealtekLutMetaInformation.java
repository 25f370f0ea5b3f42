/*
 * Writes a list of LUT meta information records through the writer given at construction,
 * targeting a Realtek monitor. If the given list is null or empty, a single entry named "default"
 * is written instead. It needs no devices and has no sub-jobs.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JobWriteRealtekLutMetaInformation extends AbstractQualityJob<RealtekMonitor, Void> {

    /**
     * Kept as given, not copied, so later changes by the caller to the list are seen when the job
     * runs.
     */
    private final List<LutMetaInformationData> data;

    private final ReadWritable.ReadWrite<List<LutMetaInformationData>> writer;

    public JobWriteRealtekLutMetaInformation(RealtekMonitor monitor, ReadWritable.ReadWrite<List<LutMetaInformationData>> writer, List<LutMetaInformationData> data) {
        super(monitor, null, null, null);
        this.writer = writer;
        this.data = data;
    }

    @Override
    public final Void doCall0() throws ResourceException {
        List<LutMetaInformationData> lutMetaInformationData;

        // A null list and an empty list are handled alike, so the writer always receives at least
        // one entry.
        if (this.data != null && !this.data.isEmpty()) {
            lutMetaInformationData = this.data;
        } else {
            LogHelper.info(this, "Writing default LUT information");
            // The substitute list is immutable and holds exactly one element.
            lutMetaInformationData = Collections.singletonList(new LutMetaInformationData("default"));
        }

        try {
            this.writer.write(lutMetaInformationData);
        } catch (IOException e) {
            // The IOException is wrapped so that doCall0 can declare only ResourceException.
            throw new ResourceException(e);
        }

        return null;
    }

    @Override
    public final int doGetEstimatedRunningTimeInSeconds() {
        return 2;
    }

    @Override
    public void cleanUp(boolean abnormalTermination) throws Exception {
    }

    @Override
    public boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    @Override
    protected void initSubJobs() throws ResourceException {
    }
}
