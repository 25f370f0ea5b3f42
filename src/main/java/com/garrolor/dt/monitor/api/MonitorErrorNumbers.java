/*
 * Maps each named monitor error condition to a fixed integer error number, which getErrorNumber
 * returns. ERR_NONE carries 0, the other conditions lie between 101 and 126, and TIMEOUT carries
 * 150.
 */
package com.garrolor.dt.monitor.api;

/**
 * this enumeration provide a constant for each known error number
 */
public enum MonitorErrorNumbers {

    BACKLIGHT_SENSOR_1_FAILED(119),
    BACKLIGHT_SENSOR_2_FAILED(120),

    BACKUP_FPGA_CONFIG_USED(124),

    ERR_BACKLIGHTLOOP1(105),
    ERR_BACKLIGHTLOOP2(106),
    ERR_FAN1(109),
    ERR_FAN2(110),
    ERR_FAN3(111),
    ERR_FAN4(112),
    ERR_FAN5(113),
    ERR_FREE(116),
    ERR_MISSINGDVI1(114),
    ERR_MISSINGDVI2(115),
    ERR_NONE(0),
    ERR_NOWSD(108),
    ERR_OVERTEMPERATURE1(103),
    ERR_OVERTEMPERATURE2(104),
    ERR_POWERSUPPLY1(101),
    ERR_POWERSUPPLY2(102),
    ERR_REGULATIONMAX(107),
    ERR_WRONGDVI1(117),
    ERR_WRONGDVI2(118),

    FAN_CONTROL_FAILED(121),
    FIRMWARE_WORSPACE_INIT_NOT_COMPLETED(123),
    
    FPGA_TEST_NOT_COMPLETED(125),

    HW_INIT_NOT_COMPLETED(126),

    MONITOR_SELFTEST_NOT_COMPLETED(122),

    TIMEOUT(150);

    /**
     * Compare against this value rather than ordinal(): the constants are grouped by name and are
     * not listed in numeric order, so ordinal() does not match the error number.
     */
    private final int errorNumber;

    private MonitorErrorNumbers(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public final int getErrorNumber() {
        return errorNumber;
    }
}
