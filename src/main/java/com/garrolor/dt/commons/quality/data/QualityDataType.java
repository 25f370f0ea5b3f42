/*
 * Lists the kinds of quality data records. Each kind can produce a localized label from a message
 * key derived from its constant name.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.locale.MessageFormat;

public enum QualityDataType {

    ADC_CALIBRATION,
    BACKLIGHT_SENSOR_CALIBRATION,
    BASIC_DICOM,
    BOOTPROGRAM_UPDATE,
    CALIBRATION,
    CREATE_MONITOR_BACKUP,
    CREATE_MONITOR_FACTORY_DEFAULT_DATA,
    CUSTOM_CHECK,
    DIN_ACCEPTANCE_TEST,
    DIN_CONSTANCY_TEST,
    FIRMWARE_UPDATE,
    FPGA_UPDATE,
    HANDS_OFF,
    HANDS_ON,
    LUMINANCE_UNIFORMITY_CORRECTION,
    LUMINANCE_UNIFORMITY_MEASUREMENT,
    PATTERN_CHECK,
    PIXEL_ANALYZER,
    RESET_MONITOR_TO_FACTORY_DEFAULT_DATA,
    RESET_MONITOR_TO_FIRMWARE_DEFAULT_DATA,
    RESTORE_MONITOR_BACKUP;

    public final String getLabel() {
        return MessageFormat.getMessage(getLabelMessageId());
    }

    /**
     * Builds the key from the constant name, for example HANDS_ON gives
     * "qualityDataType.HANDS_ON", which getLabel resolves through MessageFormat.
     */
    public final String getLabelMessageId() {
        return "qualityDataType." + name();
    }

    public final String getName() {
        return name();
    }
}
