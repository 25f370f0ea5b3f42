package com.garrolor.radics.calibration;

import java.awt.Color;

/**
 * This interface allows the controlling of the calibration
 * window through an external application via a CalibrationWindowBridge.
 * Any application including a window that needs to be controlled
 * must implement the interface and register it via CalibrationWindowBridge.setCalibrationWindow().
 */
public interface CalibrationWindow {
    
    /**
     * Sets the color of the calibration window.
     * @param color The color that should be set.
     */
    public void setWindowColor(Color color) throws Exception;
    /**
     * Shows (or hides) the range adjust pattern.
     * @param showRangeAdjustPattern shows range adjust pattern if this parameter is true
     */
    public void showRangeAdjustPattern(boolean showRangeAdjustPattern) throws Exception;

    /**
     * Check if the internal pattern generation is used.
     */
    public boolean isInternalPatternGeneration();
}
