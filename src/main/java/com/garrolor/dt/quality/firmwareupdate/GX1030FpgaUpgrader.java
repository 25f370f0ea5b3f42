/*
 * FPGA upgrader for the GX1030 whose programData has an empty body, so a call returns without
 * transferring, flashing or verifying anything. The class keeps a shell and has a sector-to-offset
 * helper and a typed monitor accessor, but nothing in the class calls either one.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public class GX1030FpgaUpgrader
        extends AbstractOddEvenHiresFpgaUpgrader {

    private final Shell shell;

    GX1030FpgaUpgrader(GX1030 monitor, Shell shell) {
        super(monitor);
        this.shell = shell;
    }

    @Override
    protected final void programData(
            Map<AbstractHiresLCD.FPGA, byte[]> fpgaFlashData, FpgaConfigSector configSector, boolean resetAndValidate,
            ProgressListener... progressListeners)
            throws ResourceException,
            VerifierException,
            FpgaUpgradeFailedException, TimingSwitchFailedException {
    }

    /**
     * BACKUP maps to 1024*28 = 28672 and every other sector to 1024*30 = 30720. The assert that
     * the other sector is DEFAULT runs only when assertions are enabled.
     */
    private int getFlashOffset(FpgaConfigSector configSector) {
        int flashOffset = 0;
        switch (configSector) {
        case BACKUP:
            flashOffset = 1024 * 28;
            break;
        default:
            assert (configSector.equals(FpgaConfigSector.DEFAULT));
            flashOffset = 1024 * 30;
            break;
        }
        return flashOffset;
    }

    private GX1030 getGX1030() {
        // The cast holds because the constructor accepts only a GX1030.
        return (GX1030) super.getHires();
    }
}
