/*
 * Updates the LaDisPro monitor's firmware over its protocol. The public flashMonitorProgram first
 * checks that the package fits the monitor and has the expected number of data blocks. It then
 * calls the private overload, which refuses to run if more than one USB monitor is present and
 * switches to the boot program if needed. That overload streams the first block to the bootloader
 * through flashFirmware in 60-byte chunks, then resets the device, waits and loads the monitor
 * defaults. Flashing a boot program is always rejected.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootPackage;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresFlashUpgrader;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsb;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.UnsupportedFirmwareFileException;

public class LaDisProFlashUpgrader extends AbstractHiresFlashUpgrader {

    /**
     * Largest chunk sent per bootloaderFlashFirmware call; the progress total is also derived from
     * it.
     */
    private static final int MAX_NUM_BYTES_PER_UPDATE_BLOCK = 60;
    
    /**
     * Taken from the LCD once at construction and reused for every bootloader command in the
     * upgrade.
     */
    private final LaDisProProtocol laDisProProtocol;
    
    public LaDisProFlashUpgrader(HiresLCD hiresLCD) {
        super(hiresLCD);
        // The protocol is looked up by class on the LCD, so it must be available before any flash
        // method runs.
        this.laDisProProtocol = hiresLCD.getCommProtocol(LaDisProProtocol.class);
    }

    @Override
    public final void flashBootProgram(HiresBootPackage bootPackage, ProgressListener... progressListener) throws ResourceException {
        // This monitor type offers no boot-program update, so callers get an exception whatever
        // package they pass.
        throw new ResourceException("Flashing BootProgram is not support by the selected HiResLCD!");
    }

    @Override
    public final void flashMonitorProgram(HiresFirmwarePackage firmwarePackage, ProgressListener... progressListeners)
        throws InvalidDataFormatException, ResourceException, UnsupportedFirmwareFileException 
    {
        // Both checks run before anything is sent, so a mismatched package leaves the monitor in
        // its current program.
        if (!isMonitorCompatibleWithFile(firmwarePackage)) {
            throw new UnsupportedFirmwareFileException("Supplied MonitorProgramFile does not support the selected HiResLCD!");
        } 
        if (firmwarePackage.getNumberOfDataBlocks() != getHiresLCD().getNumberFirmwareUpdateDataBlocks()) {
            throw new UnsupportedFirmwareFileException("Supplied MonitorProgramFile does not support the selected HiResLCD!");
        }
        // Each row is one data block; the private overload only sends row 0.
        byte[][] flashData = firmwarePackage.getMonitorProgram();
        flashMonitorProgram(flashData, progressListeners);
    }
    
    private void flashFirmware(byte[] data, ProgressSupport progressSupport) throws ResourceException {
        // The bootloader is told the total byte count first, then queried for status before the
        // first chunk.
        getLaDisProProtocol().bootloaderDownloadPrepare(data.length);
        getLaDisProProtocol().bootloaderStatus();
        int dataSent = 0;
        while (dataSent < data.length) {
            // The last chunk takes whatever remains, e.g. 130 bytes go out as 60, 60 and 10, with
            // a status query and one progress step after each.
            int number = Math.min(data.length - dataSent, MAX_NUM_BYTES_PER_UPDATE_BLOCK);
            byte[] dataBlock = new byte[number];
            System.arraycopy(data, dataSent, dataBlock, 0, number);
            getLaDisProProtocol().bootloaderFlashFirmware(dataBlock);
            dataSent += number;
            getLaDisProProtocol().bootloaderStatus();
            progressSupport.increment();
        }
    }

    private final void flashMonitorProgram(final byte[][] data, final ProgressListener... progressListeners) throws ResourceException {
        // With a USB connection, the count of attached serial numbers must be at most one before
        // any switching or flashing starts.
        if (getHiresLCD().getCommSetting() instanceof HiResUsbSetting && HiResUsb.findHiResSerialNumbers().size() > 1) {
            throw new ResourceException("Only one monitor is allowed to be connected via USB when performing firmware update.");
        }
        HiresProgramSwitchProvider.HiresProgram program;
        try {
            // If the active program cannot be read, the monitor is assumed to be in the boot
            // program already, so no switch is attempted.
            program = getHiresLCD().getActiveProgram();
        } catch (ResourceException e) {
            program = HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM;
        }
        if (program == HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM) {
            getHiresLCD().switchProgram(HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM);
        }
        // The total uses integer division of the first block's length by 60, e.g. 130 bytes give a
        // total of 2.
        ProgressSupport progressSupport = new ProgressSupport(data[0].length / MAX_NUM_BYTES_PER_UPDATE_BLOCK, true, progressListeners);
        // only the first data block is flashed
        flashFirmware(data[0], progressSupport);
        // After the last chunk the bootloader is reset and the code sleeps 2000 ms, not cut short
        // by interrupts, before loadMonitorDefaults is sent.
        getLaDisProProtocol().bootloaderReset();
        ThreadHelper.uninterruptableSleep(2000);
        getLaDisProProtocol().loadMonitorDefaults();
        progressSupport.finish();
    }

    private LaDisProProtocol getLaDisProProtocol() {
        return laDisProProtocol;
    }

}
