/*
 * Flashes a hires LCD with either a monitor program or a boot program, chosen by the runtime type
 * of the package it is given. The constructor passes the monitor, pattern generator, package and
 * listeners to the base job, then rejects any other package type. doCall0 switches progress to
 * sub-progress and gets an upgrader for the monitor from the factory. It then dispatches on the
 * package type and feeds the upgrader's progress back through the job's progress support.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.firmwareupgrade.hires.AbstractHiresPackage;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresBootPackage;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFlashUpgrader;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFlashUpgraderFactory;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.UnsupportedFirmwareFileException;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.awt.Rectangle;

import org.eclipse.swt.widgets.Shell;

/**
 * This {@link Callable} flashes the hires firmware.
 */
public class JobFlashHiresFirmware extends AbstractJobFlashHires {

    private final Shell shell;
	private final Rectangle rectangle;

    /**
     * Constructs a new instance.
     * @param monitor
     *            The {@link HiresLCD} that needs to be flashed.
     * @param patternGenerator
     *             used to display test patterns.
     * @param firmwarePackage
     *            The package to replace the current firmware, must be a {@link HiresFirmwarePackage}
     *            or a {@link HiresBootPackage}.
     * @param progressListeners
     *            Listener that get informed about the progress.
     */
    protected JobFlashHiresFirmware(
			final HiresLCD monitor,
			final PatternGenerator patternGenerator,
			final AbstractHiresPackage firmwarePackage,
			Shell shell, 
			Rectangle rectangle,
			final ProgressListener... progressListeners) {
        // The base job receives the package before the type check runs, so an unsuitable package
        // still reaches the base constructor before the VerifierException is thrown.
        super(monitor, patternGenerator, firmwarePackage, progressListeners);

        // Only the two flashable package kinds pass this check. A package that is neither, for
        // example an FPGA package, fails here and never reaches doCall0.
        if (!(firmwarePackage instanceof HiresFirmwarePackage)
                && !(firmwarePackage instanceof HiresBootPackage)) {
            throw new VerifierException("Package for firmware update is not a firmware package!");

        }
        this.shell = shell;
		this.rectangle = rectangle; 
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        // This job reports that it does not need the pattern generator, because the flashing path
        // below never draws anything.
        return false;
    }

    @Override
    protected final Void doCall0() throws InvalidDataFormatException, ResourceException, UnsupportedFirmwareFileException, FpgaUpgradeFailedException, TimingSwitchFailedException {

        // With sub-progress enabled, the listener handed to the upgrader below carries the
        // detailed progress of the actual flashing.
        getProgressSupport().setHasSubProgress(true);
        getProgressSupport().progress(99);

        // Create API
        final HiresFlashUpgrader flashUpgrader 
        	= HiresFlashUpgraderFactory.createHiresFlashUpgrader(getMonitor());
        
        // These are two independent checks rather than if/else. The constructor guarantees that at
        // least one of them matches.
        if (this.getFirmwarePackage() instanceof HiresFirmwarePackage) {
            flashUpgrader.flashMonitorProgram((HiresFirmwarePackage) getFirmwarePackage(), getProgressSupport()
                    .asProgressListener());
        }
        if (this.getFirmwarePackage() instanceof HiresBootPackage) {
            flashUpgrader.flashBootProgram((HiresBootPackage) getFirmwarePackage(), getProgressSupport()
                    .asProgressListener());
        }
        // The job's result type is Void, so it has nothing to return.
        return null;
    }

}
