/*
 * Top-level quality record: after the version tag it reads the measurement data, a serial number,
 * a counted list of reports and then the timing info, in that order.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.TimingInfo;

import java.util.ArrayList;
import java.util.List;

public class CQualityStorage implements CArchiveSerializable {

    private static final int VERSION = 2;

    private final CMeasurementData measurementData;
    /**
     * Not final because read replaces it with a new list; a list obtained from getReports before
     * read will not see the loaded reports.
     */
    private List<CDlgReport> reports;
    private String serialNumber;
    private final TimingInfo timingInfo;

    public CQualityStorage() {
        this.measurementData = new CMeasurementData();
        this.reports = new ArrayList<>();
        this.timingInfo = new TimingInfo();
    }

    public final CMeasurementData getMeasurementData() {
        return measurementData;
    }

    public final List<CDlgReport> getReports() {
        return reports;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final TimingInfo getTimingInfo() {
        return timingInfo;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        this.measurementData.read(input);
        this.serialNumber = input.readString();
        // Each report is a fresh CDlgReport reading its own fields; a count of zero or less yields
        // an empty list.
        final int reportCount = input.readInteger();
        this.reports = new ArrayList<>();
        for (int i = 0; i < reportCount; ++i) {
            final CDlgReport report = new CDlgReport();
            report.read(input);
            this.reports.add(report);
        }
        // TimingInfo is filled in place after the last report.
        this.timingInfo.read(input);
    }

}
