package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootPackage;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Defines interface for upgrading HiRes monitors.
 */
public interface HiresFlashUpgrader {
    /**
     * Does flash upgrade for HiRes boot program.
     *
     * @param hiresBootPackage represents the bootloader file
     * @param progressListeners progress listeners to be updated relative to current flash upgrade completion
     * @throws InvalidDataFormatException if the boot program file is not valid
     * @throws ResourceException if communication with the monitor failed
     */
    void flashBootProgram(HiresBootPackage hiresBootPackage, ProgressListener ... progressListeners)
            throws InvalidDataFormatException, ResourceException;

    /**
     * Does flash update for HiRes monitor program.
     *
     * @param hiresFwFile represents the firmware file
     * @param progressListeners progress listeners to be updated relative to current flash upgrade completion
     * @throws InvalidDataFormatException if the firmware file is not accepted
     * @throws ResourceException if communication with the monitor failed
     * @throws UnsupportedFirmwareFileException if firmware file is not supported.
     */
    void flashMonitorProgram(HiresFirmwarePackage hiresFwFile, ProgressListener ... progressListeners)
            throws InvalidDataFormatException, ResourceException, UnsupportedFirmwareFileException;
}
