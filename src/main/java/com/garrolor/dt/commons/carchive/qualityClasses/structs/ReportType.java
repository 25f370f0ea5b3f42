/*
 * Fifteen report, log and info kinds, declared in alphabetical order, so each constant's ordinal
 * follows that order.
 */
package com.garrolor.dt.commons.carchive.qualityClasses.structs;

/**
 * {@link ReportType}.
 */
public enum ReportType {
    BACKLIGHT_LOG, HISTORY, QUALITY_DATA, QUALITY_LOG, QUICK_INFO_CONFORMANCE_DATA, QUICK_INFO_DATA,
    REPORT_BASIC_DICOM, REPORT_CALIBRATION, REPORT_DEBUG, REPORT_DRV_DATA, REPORT_HANDS_OFF, REPORT_HANDS_ON,
    REPORT_REMOTE, REPORT_TXT, REPORT_UNIFORMITY;
}
