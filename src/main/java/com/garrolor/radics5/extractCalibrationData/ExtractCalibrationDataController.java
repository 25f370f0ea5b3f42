/*
 * Chooses and caches the extraction strategy for a monitor and forwards both extraction calls to
 * it. The strategy is created lazily on first use, so startExtraction and
 * getCalibrationHistoryInfoList on the same instance reach the same implementation and share the
 * data it read.
 */
package com.garrolor.radics5.extractCalibrationData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.CalibrationDataArchiveProvider;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;

import java.util.List;
import java.util.NoSuchElementException;

public class ExtractCalibrationDataController {

    private Monitor monitor = null;
    private CalibrationDataExtractionController extractionController = null;

    public ExtractCalibrationDataController(Monitor monitor) {
        this.monitor = monitor;
    }

    public void startExtraction() throws ResourceException, OutOfRangeException, ExtractException {
        getExtractionController().startExtraction();
    }

    public List<CalibrationHistoryInfo> getCalibrationHistoryInfoList() throws ResourceException, NoSuchElementException {
        return getExtractionController().getCalibrationHistoryInfoList();
    }

    /**
     * Only the first LUT identifier is inspected; a ResourceException while listing identifiers
     * counts as not supported instead of propagating.
     */
    private boolean isCalibrationDataProvidingLutIdentifier() {
        boolean isDataProvideLutIdentifier = false;
        try {
            LutIdentifier lutIdentifier = (LutIdentifier) monitor.getLutIdentifiers().get(0);
            isDataProvideLutIdentifier = lutIdentifier instanceof CalibrationDataArchiveProvider;
        } catch (ResourceException e) {
            isDataProvideLutIdentifier = false;
        }
        return isDataProvideLutIdentifier;
    }

    /**
     * A null monitor, or one whose first identifier is not a CalibrationDataArchiveProvider, fails
     * with ResourceException and nothing is cached, so each later call repeats the check.
     */
    private CalibrationDataExtractionController getExtractionController() throws ResourceException {
        if (extractionController == null) {
            if (monitor == null) {
                throw new ResourceException();
            }
            if (isCalibrationDataProvidingLutIdentifier()) {
                extractionController = new ExtendedCalibrationDataExtractionController(monitor);
            } else {
                throw new ResourceException("This monitor is not supported.");
            }
        }
        return extractionController;
    }

}
