/*
 * Reads one report record made almost entirely of text fields, plus a few flags and one enum
 * value. read consumes them in a single fixed sequence after the version tag, and the values are
 * kept exactly as read, with no parsing of the numeric-looking strings. In places the stream order
 * differs from the field declaration order, so any change must follow the order in read rather
 * than the list of fields.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.ReportType;

public class CDlgReport implements CArchiveSerializable {

    private static final int VERSION = 4;

    private String performedBy;
    private String location;
    private String alsValue;
    private String performedOn;
    private String computerName;
    private String device;
    private String serialNumber;
    private String workingHours;
    private String monitorType;
    private String timing;
    private String alsCondition;
    /**
     * Black-level and white-level values each come as a target and a current pair, each held in a
     * CD and an FL string as read.
     */
    private String blackLevelTargetCD;
    private String blackLevelTargetFL;
    private String blackLevelCurrentCD;
    private String blackLevelCurrentFL;
    private String whiteLevelCurrentCD;
    private String whiteLevelCurrentFL;
    private String whiteLevelTargetCD;
    private String whiteLevelTargetFL;
    private String lut;
    private String notes;
    private String sensorResult;
    private String errorLog;
    private String strJnd;
    private boolean bJnd;
    /**
     * Resolved by position among ReportType's constants from an unsigned index in the stream; null
     * until read.
     */
    private ReportType reportType;
    private String staticALSValue;
    private String staticALSUnit;
    private String staticALSCalibratedValues;
    private String staticALSResult;

    /**
     * Flag read just before the four color strings that follow it on the stream.
     */
    private boolean color;
    private String colorTargetX;
    private String colorTargetY;
    private String colorCurrentX;
    private String colorCurrentY;

    public final String getAlsCondition() {
        return alsCondition;
    }

    public final String getAlsValue() {
        return alsValue;
    }

    public final String getBlackLevelCurrentCD() {
        return blackLevelCurrentCD;
    }

    public final String getBlackLevelCurrentFL() {
        return blackLevelCurrentFL;
    }

    public final String getBlackLevelTargetCD() {
        return blackLevelTargetCD;
    }

    public final String getBlackLevelTargetFL() {
        return blackLevelTargetFL;
    }

    public final String getColorCurrentX() {
        return colorCurrentX;
    }

    public final String getColorCurrentY() {
        return colorCurrentY;
    }

    public final String getColorTargetX() {
        return colorTargetX;
    }

    public final String getColorTargetY() {
        return colorTargetY;
    }

    public final String getComputerName() {
        return computerName;
    }

    public final String getDevice() {
        return device;
    }

    public final String getErrorLog() {
        return errorLog;
    }

    public final String getLocation() {
        return location;
    }

    public final String getLut() {
        return lut;
    }

    public final String getMonitorType() {
        return monitorType;
    }

    public final String getNotes() {
        return notes;
    }

    public final String getPerformedBy() {
        return performedBy;
    }

    public final String getPerformedOn() {
        return performedOn;
    }

    public final ReportType getReportType() {
        return reportType;
    }

    public final String getSensorResult() {
        return sensorResult;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getStaticALSCalibratedValues() {
        return staticALSCalibratedValues;
    }

    public final String getStaticALSResult() {
        return staticALSResult;
    }

    public final String getStaticALSUnit() {
        return staticALSUnit;
    }

    public final String getStaticALSValue() {
        return staticALSValue;
    }

    public final String getStrJnd() {
        return strJnd;
    }

    public final String getTiming() {
        return timing;
    }

    public final String getWhiteLevelCurrentCD() {
        return whiteLevelCurrentCD;
    }

    public final String getWhiteLevelCurrentFL() {
        return whiteLevelCurrentFL;
    }

    public final String getWhiteLevelTargetCD() {
        return whiteLevelTargetCD;
    }

    public final String getWhiteLevelTargetFL() {
        return whiteLevelTargetFL;
    }

    public final String getWorkingHours() {
        return workingHours;
    }

    public final boolean isBJnd() {
        return bJnd;
    }

    public final boolean isColor() {
        return color;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        // The first thirteen strings, performedBy through blackLevelTargetFL, are read in
        // declaration order.
        this.performedBy = input.readString();
        this.location = input.readString();
        this.alsValue = input.readString();
        this.performedOn = input.readString();
        this.computerName = input.readString();
        this.device = input.readString();
        this.serialNumber = input.readString();
        this.workingHours = input.readString();
        this.monitorType = input.readString();
        this.timing = input.readString();
        this.alsCondition = input.readString();
        this.blackLevelTargetCD = input.readString();
        this.blackLevelTargetFL = input.readString();

        // For black level the target pair comes before the current pair, matching the
        // declarations.
        this.blackLevelCurrentCD = input.readString();
        this.blackLevelCurrentFL = input.readString();

        // For white level the current pair is read before the target pair, the reverse of the
        // field declarations; swapping these reads would exchange the two values.
        this.whiteLevelCurrentCD = input.readString();
        this.whiteLevelCurrentFL = input.readString();

        this.whiteLevelTargetCD = input.readString();
        this.whiteLevelTargetFL = input.readString();
        this.lut = input.readString();
        this.notes = input.readString();
        this.sensorResult = input.readString();
        this.errorLog = input.readString();
        // The report type index sits between errorLog and strJnd on the stream, so it is read here
        // into a local and only turned into an enum after strJnd and bJnd.
        int x = input.readUnsigned();
        this.strJnd = input.readString();
        // bJnd and the later color flag are four-byte booleans, like the flags in the other
        // records here.
        this.bJnd = input.readBooleanFourByte();
        // An index equal to or above ReportType.values().length raises
        // ArrayIndexOutOfBoundsException, not an ExtractException; with three constants, for
        // example, an index of 3 fails here after strJnd and bJnd have already been stored.
        this.reportType = ReportType.values()[x];
        // Four static ALS strings follow the enum lookup, then the color flag and the target and
        // current X/Y strings.
        this.staticALSValue = input.readString();
        this.staticALSUnit = input.readString();
        this.staticALSCalibratedValues = input.readString();
        this.staticALSResult = input.readString();
        this.color = input.readBooleanFourByte();
        this.colorTargetX = input.readString();
        this.colorTargetY = input.readString();
        this.colorCurrentX = input.readString();
        this.colorCurrentY = input.readString();
    }

}
