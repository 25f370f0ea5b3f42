/*
 * Translates LaDis error events and hardware status flags into the monitor's error numbers through
 * two fixed lookup tables filled once in the static block. Error events map to the matching error;
 * a hardware status that reports a completed step maps to the error raised when that step is
 * missing. Both lookups log a fatal message and return null for a value without an entry, so
 * callers must handle null.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.api.MonitorErrorNumbers;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareStatus;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LadisErrorEvents;

import java.util.HashMap;
import java.util.Map;

public final class LadisErrorMapper
{
    private LadisErrorMapper()
    {
    }

    /**
     * Sized to the number of LadisErrorEvents constants; the static block registers 19 of them,
     * and any constant left out makes mapLadisErrorEvents return null.
     */
    private static final Map<LadisErrorEvents, MonitorErrorNumbers> ERROR_CODE_MAPPING =
            new HashMap<LadisErrorEvents, MonitorErrorNumbers>(LadisErrorEvents.values().length);

    private static final Map<HardwareStatus, MonitorErrorNumbers> HARDWARE_STATUS_MAPPING;

    static
    {
        ERROR_CODE_MAPPING.put(LadisErrorEvents.POWER_SUPPLY_1_FAILED, MonitorErrorNumbers.ERR_POWERSUPPLY1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.POWER_SUPPLY_2_FAILED, MonitorErrorNumbers.ERR_POWERSUPPLY2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.OVERTEMPERATURE_1, MonitorErrorNumbers.ERR_OVERTEMPERATURE1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.OVERTEMPERATURE_2, MonitorErrorNumbers.ERR_OVERTEMPERATURE2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.BACKLIGHT_LOOP_1_FAILED, MonitorErrorNumbers.ERR_BACKLIGHTLOOP1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.BACKLIGHT_LOOP_2_FAILED, MonitorErrorNumbers.ERR_BACKLIGHTLOOP2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.REGULATION_MAX, MonitorErrorNumbers.ERR_REGULATIONMAX);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_1_FAILED, MonitorErrorNumbers.ERR_FAN1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_2_FAILED, MonitorErrorNumbers.ERR_FAN2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_3_FAILED, MonitorErrorNumbers.ERR_FAN3);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_4_FAILED, MonitorErrorNumbers.ERR_FAN4);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_5_FAILED, MonitorErrorNumbers.ERR_FAN5);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.FAN_CONTROL_FAILED, MonitorErrorNumbers.FAN_CONTROL_FAILED);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.DVI_1_SIGNAL_MISSING, MonitorErrorNumbers.ERR_MISSINGDVI1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.DVI_2_SIGNAL_MISSING, MonitorErrorNumbers.ERR_MISSINGDVI2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.DVI_1_INVALID_VIDEOSIGNAL, MonitorErrorNumbers.ERR_WRONGDVI1);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.DVI_2_INVALID_VIDEOSIGNAL, MonitorErrorNumbers.ERR_WRONGDVI2);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.BACKLIGHT_SENSOR_1_FAILED, MonitorErrorNumbers.BACKLIGHT_SENSOR_1_FAILED);
        ERROR_CODE_MAPPING.put(LadisErrorEvents.BACKLIGHT_SENSOR_2_FAILED, MonitorErrorNumbers.BACKLIGHT_SENSOR_2_FAILED);

        HARDWARE_STATUS_MAPPING = new HashMap<HardwareStatus, MonitorErrorNumbers>(5);
        // Each success flag is paired with the error for its failure, e.g. SELFTEST_OK maps to
        // MONITOR_SELFTEST_NOT_COMPLETED and FPGA_CONGIG_OK to BACKUP_FPGA_CONFIG_USED, so callers
        // presumably look up a status that is not set to get the error to report.
        HARDWARE_STATUS_MAPPING.put(HardwareStatus.SELFTEST_OK, MonitorErrorNumbers.MONITOR_SELFTEST_NOT_COMPLETED);
        HARDWARE_STATUS_MAPPING.put(HardwareStatus.WORKSPACE_INIT_OK, MonitorErrorNumbers.FIRMWARE_WORSPACE_INIT_NOT_COMPLETED);
        HARDWARE_STATUS_MAPPING.put(HardwareStatus.FPGA_CONGIG_OK, MonitorErrorNumbers.BACKUP_FPGA_CONFIG_USED);
        HARDWARE_STATUS_MAPPING.put(HardwareStatus.FPGAS_OK, MonitorErrorNumbers.FPGA_TEST_NOT_COMPLETED);
        HARDWARE_STATUS_MAPPING.put(HardwareStatus.HW_INIT_COMPLETED, MonitorErrorNumbers.HW_INIT_NOT_COMPLETED);
    }

    /**
     * Returns the error number for a hardware status; a status with no entry among the five
     * registered ones is logged as fatal and yields null.
     */
    public static MonitorErrorNumbers mapHardwareStatus(final HardwareStatus status)
    {
        final MonitorErrorNumbers number = HARDWARE_STATUS_MAPPING.get(status);
        if (number != null)
        {
            return number;
        }

        LogHelper.fatal(LadisErrorMapper.class,
                "No error code found for event %s!", status.toString());
        return null;
    }

    /**
     * Same lookup for error events: a hit returns its error number, a miss logs a fatal message
     * and returns null.
     */
    public static MonitorErrorNumbers mapLadisErrorEvents(final LadisErrorEvents event)
    {
        final MonitorErrorNumbers number = ERROR_CODE_MAPPING.get(event);
        if (number != null)
        {
            return number;
        }

        LogHelper.fatal(LadisErrorMapper.class,
                "No error code found for event %s!", event.toString());
        return null;
    }
}
