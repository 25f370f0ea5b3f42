/*
 * Declares a two-step extraction contract: startExtraction reads calibration data from its source,
 * and getCalibrationHistoryInfoList then converts what was read into history entries, so an
 * implementation may require the first call before the second.
 */
package com.garrolor.radics5.extractCalibrationData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;

import java.util.List;
import java.util.NoSuchElementException;

public interface CalibrationDataExtractionController {
    public void startExtraction() throws ResourceException, OutOfRangeException, ExtractException;
    public List<CalibrationHistoryInfo> getCalibrationHistoryInfoList() throws ResourceException, NoSuchElementException;
}
