/*
 * Holds six byte arrays, one for each self-calibration or grayscale-check register, and lets
 * callers read or replace each one by passing the matching RegisterIdent value. The getter and
 * setter share these fields, so the array stored by setSupportCommand is the same reference that
 * getSupportCommand later returns, and neither method copies it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;

public class SelfQCSupportCommand {

    /**
     * All six arrays stay null until they are set through setSupportCommand or by direct package
     * access.
     */
    byte[] supportCommandForSelfCalibrationTarget;
    byte[] supportCommandForGrayscaleTarget;
    byte[] supportCommandForSelfCalibrationLastTarget;
    byte[] supportCommandForSelfCalibrationResult;
    byte[] supportCommandForGrayscaleLastTarget;
    byte[] supportCommandForrGrayscaleResult;


    /**
     * Returns null for any RegisterIdent outside the six handled cases, and also for a handled
     * case whose array was never set.
     */
    public byte[] getSupportCommand(RegisterIdent rt) {
        byte[] data = null;
        switch (rt) {
            case NANAO_SELFCALIBRATION_TARGET_VALUE:
                data = supportCommandForSelfCalibrationTarget;
                break;
            case NANAO_GRAYSCALE_CHECK_TARGET_VALUE:
                data = supportCommandForGrayscaleTarget;
                break;
            case NANAO_SELFCALIBRATION_LAST_TARGET:
                data = supportCommandForSelfCalibrationLastTarget;
                break;
            case NANAO_SELFCALIBRATION_RESULT:
                data = supportCommandForSelfCalibrationResult;
                break;
            case NANAO_GRAYSCALE_CHECK_LAST_TARGET:
                data = supportCommandForGrayscaleLastTarget;
                break;
            case NANAO_GRAYSCALE_CHECK_RESULT:
                data = supportCommandForrGrayscaleResult;
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Keeps the reference as given, so later changes to setData show through getSupportCommand.
     * Any other RegisterIdent value is ignored without error.
     */
    public void setSupportCommand(RegisterIdent rt, byte[] setData) {
        switch (rt) {
            case NANAO_SELFCALIBRATION_TARGET_VALUE:
                supportCommandForSelfCalibrationTarget = setData;
                break;
            case NANAO_GRAYSCALE_CHECK_TARGET_VALUE:
                supportCommandForGrayscaleTarget = setData;
                break;
            case NANAO_SELFCALIBRATION_LAST_TARGET:
                supportCommandForSelfCalibrationLastTarget = setData;
                break;
            case NANAO_SELFCALIBRATION_RESULT:
                supportCommandForSelfCalibrationResult = setData;
                break;
            case NANAO_GRAYSCALE_CHECK_LAST_TARGET:
                supportCommandForGrayscaleLastTarget = setData;
                break;
            case NANAO_GRAYSCALE_CHECK_RESULT:
                supportCommandForrGrayscaleResult = setData;
                break;
            default:
                break;
        }
    }
}
