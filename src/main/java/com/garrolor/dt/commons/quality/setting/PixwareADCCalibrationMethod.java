/*
 * Names three ADC calibration methods, each resolving its label message id through EnumFormatter.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.text.EnumFormatter;

public enum PixwareADCCalibrationMethod {
    INTERNAL_SENSOR, INTERNAL_SENSOR_COBALT, EXTERNAL_SENSOR;

    public String getLabelId() {
        return EnumFormatter.instance().getMessageId(this);
    }
}
