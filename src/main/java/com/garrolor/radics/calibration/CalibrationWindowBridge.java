package com.garrolor.radics.calibration;

/**
 * Internal bridge that allows an application to share a calibration
 * window with the calibration application.
 */

public class CalibrationWindowBridge {
    
    /**
     * Single static slot. A later registration replaces an earlier one, null clears it, and no
     * synchronization is applied.
     */
    private static CalibrationWindow window; 
        
    /**
     * Retrieves the currently registered calibration window.
     * @return The CalibrationWindow or null, if no window has been registered
     */
    public static CalibrationWindow getCalibrationWindow() {
        return window;
    }
    
    /**
     * Registers a calibration window. 
     * @param window The calibration window to register.
     */
    public static void setCalibrationWindow(CalibrationWindow window) {
        CalibrationWindowBridge.window = window;
    }
    
}
