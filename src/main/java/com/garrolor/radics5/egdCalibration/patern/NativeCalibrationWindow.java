/*
 * Adapts the CalibrationWindow interface to a ColorPatchProxy built around the given calibrator
 * object: only color changes are forwarded to the proxy, while every call also prints a trace line
 * to standard output.
 */
package com.garrolor.radics5.egdCalibration.patern;

import com.garrolor.radics.calibration.CalibrationWindow;
import com.garrolor.radics5.proxy.ColorPatchProxy;

import java.awt.Color;

public class NativeCalibrationWindow implements CalibrationWindow {
    ColorPatchProxy colorPatchProxy;

    public NativeCalibrationWindow(Object calibrator) {
        colorPatchProxy = new ColorPatchProxy(calibrator);
    }

    @Override
    public void setWindowColor(Color color) throws Exception {
        colorPatchProxy.show(color.getRed(), color.getGreen(), color.getBlue());
        // The format string already ends with a newline and println adds another, so each trace
        // line is followed by a blank line.
        System.out.println(String.format("Pattern setWindowColor red:%d green:%d blue:%d\n",
                color.getRed(), color.getGreen(), color.getBlue()));
    }

    @Override
    public void showRangeAdjustPattern(boolean status) throws Exception {
        System.out.println(String.format("Pattern showRangeAdjustPattern :%b\n", status));
    }

    @Override
    public boolean isInternalPatternGeneration() {
        System.out.println("Pattern isInternalPatternGeneration\n");
        return false;
    }
}
