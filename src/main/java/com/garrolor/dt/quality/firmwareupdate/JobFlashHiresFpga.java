package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaPackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.UnsupportedFirmwareFileException;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.awt.Rectangle;

import org.eclipse.swt.widgets.Shell;

/**
 * This {@link Callable} flashes an FPGA package to the hires device.
 */
public class JobFlashHiresFpga extends AbstractJobFlashHires {

	/**
	 * Chooses the FPGA sector written: BACKUP when true, DEFAULT otherwise.
	 */
	private final boolean writingToBackupSectorEnabled;

	private final Shell shell;
	private final Rectangle rectangle;

	/**
	 * Constructs a new instance.
	 * 
	 * @param monitor
	 *            The {@link HiresLCD} that needs to be flashed.
	 * @param patternGenerator
	 *            to display test pattern.
	 * @param writingToBackupSectorEnabled true, to write to backup sector
	 * @param fpgaPackage
	 *            The package to replace the current FPGA configuration.
	 * @param progressListeners
	 *            to get informed about the progress.
	 */
	protected JobFlashHiresFpga(final HiresLCD monitor, final PatternGenerator patternGenerator,
			final boolean writingToBackupSectorEnabled, final HiresFpgaPackage fpgaPackage,
			Shell shell, Rectangle rectangle, final ProgressListener... progressListeners) {
		super(monitor, patternGenerator, fpgaPackage, progressListeners);
		this.writingToBackupSectorEnabled = writingToBackupSectorEnabled;

		this.shell = shell;
		this.rectangle = rectangle;
	}

	/**
	 * Needed because the FPGA upgrader is created with the pattern generator, the shell and the
	 * target rectangle.
	 */
	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return true;
	}

	@Override
	protected final Void doCall0() throws InvalidDataFormatException, ResourceException,
			UnsupportedFirmwareFileException, FpgaUpgradeFailedException, TimingSwitchFailedException {

		// The upgrader reports through getProgressSupport().asProgressListener(), so sub-progress
		// is switched on before flashing.
		getProgressSupport().setHasSubProgress(true);
		getProgressSupport().progress(99);

		// Create API
		final HiresFpgaUpgrader
				fpgaUpgrader = HiresFpgaUpgraderFactory.createHiresFpgaUpgrader(getMonitor(),
						getPatternGenerator(), shell, rectangle);

		// The cast holds because the constructor only accepts a HiresFpgaPackage.
		fpgaUpgrader.flashFpga((HiresFpgaPackage) getFirmwarePackage(),
				writingToBackupSectorEnabled ? FpgaConfigSector.BACKUP : FpgaConfigSector.DEFAULT, true,
				getProgressSupport().asProgressListener());

		return null;
	}

}
