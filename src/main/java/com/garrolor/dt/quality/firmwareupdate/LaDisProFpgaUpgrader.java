/*
 * Writes FPGA configuration to a LA-Dis Pro by showing the bitstream on the panel as pictures.
 * getFpgaData takes the package's single block and stores it under the EVEN key, and programData
 * reads back only that key. programData cuts the data into chunks of width × height bytes and
 * renders each chunk into an image. It shows the image on the monitor's own display in a
 * PatternDisplayViewer, then has the device take the displayed chunk into the chosen configuration
 * target. The viewer is closed again before the next chunk. The device has no backup sector, so
 * both backup hooks do nothing.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaPackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.radics.testpattern.controller.TestpatternController;
import com.garrolor.radics.testpattern.controller.logic.ImageConverter;
import com.garrolor.radics.testpattern.controller.ui.PatternDisplayViewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * LA-Dis Pro Flashes FPGA data to device.
 */
public class LaDisProFpgaUpgrader extends AbstractHiresFpgaUpgrader {

	/**
	 * This is the parent of the pattern viewer opened for each block; it is null when the
	 * one-argument constructor is used.
	 */
	private final Shell shell;

	/**
	 * Constructor.
	 * 
	 * @param monitor
	 *            The monitor that will be used.
	 * @param shell
	 *            The parent shell of the pattern viewer.
	 */
	public LaDisProFpgaUpgrader(final LaDisPro monitor, Shell shell) {
		super(monitor);
		this.shell = shell;
	}

	/**
	 * Constructor. Uses no parent shell for the pattern viewer.
	 * 
	 * @param monitor
	 *            The monitor that will be used.
	 */
	public LaDisProFpgaUpgrader(final LaDisPro monitor) {
		// Delegates to the two-argument constructor with no parent shell for the viewer.
		this(monitor, null);
	}

	/**
	 * No backup sector exists on this device, so there is nothing to check.
	 */
	@Override
	protected final void checkBackupOK() {
		// no backup existing
	}

	/**
	 * The flag is ignored because there is no backup sector to restart from.
	 */
	@Override
	protected final void enableRestartFromBackup(final boolean writingToBackupSectorEnabled) throws ResourceException {
		// no backup existing
	}

	@Override
	protected final Map<AbstractHiresLCD.FPGA, byte[]> getFpgaData(final HiresFpgaPackage fpgaPackage)
			throws InvalidDataFormatException {

		// EnumMap keys the data by FPGA enum constant; only EVEN is filled here.
		final Map<AbstractHiresLCD.FPGA, byte[]> fpgaData = new EnumMap<AbstractHiresLCD.FPGA, byte[]>(AbstractHiresLCD.FPGA.class);

		final byte[][] fpgaBlocks = fpgaPackage.getFpgaBlocks();
		// The package must hold exactly one FPGA block; any other count throws VerifierException
		// before anything is written.
		Verify.equals("fpgaBlocks.length", Integer.valueOf(fpgaBlocks.length), "1", Integer.valueOf(1), VerifierException.class);
		fpgaData.put(AbstractHiresLCD.FPGA.EVEN, fpgaBlocks[0]);

		return fpgaData;
	}

	@Override
	protected final void programData(final Map<AbstractHiresLCD.FPGA, byte[]> fpgaFlashData,
			final FpgaConfigSector configSector, final boolean resetAndValidate,
			final ProgressListener... listeners) throws ResourceException, VerifierException,
			FpgaUpgradeFailedException, TimingSwitchFailedException {

		// All progress values below are reported through this ProgressSupport, and finish() closes
		// it at the end.
		final ProgressSupport progressSupport = new ProgressSupport(66, false, listeners);

		final int width = getWidth();
		// One picture holds one byte per pixel. For example, 2048 × 1536 gives 3,145,728 bytes per
		// transferred block.
		final int availableSize = width * getHeight();

		// buffer for one picture
		final byte[] data = new byte[availableSize];

		final byte[] evenFlashData = fpgaFlashData.get(AbstractHiresLCD.FPGA.EVEN);

		int evenPos = 0;
		// Integer division plus one. For example, 5,000,000 bytes with 3,145,728 per block gives 1
		// + 1 = 2 passes. When the length is an exact multiple, the last pass copies and transfers
		// zero bytes.
		final int numberOfBlocks = evenFlashData.length / availableSize + 1;

		HiresLCD.ConfigTarget configTarget;

		// Maps the requested sector onto the device target. Any other constant falls back to the
		// default configuration.
		switch (configSector) {
		case BACKUP:
			configTarget = HiresLCD.ConfigTarget.FPGA_BACKUP_CONFIGURATION;
			break;
		case DEFAULT:
			configTarget = HiresLCD.ConfigTarget.FPGA_DEFAULT_CONFIGURATION;
			break;
		case HEADER:
			configTarget = HiresLCD.ConfigTarget.FPGA_HEADER_CONFIGURATION;
			break;
		default:
			configTarget = HiresLCD.ConfigTarget.FPGA_DEFAULT_CONFIGURATION;
			break;
		}

		for (int blockCounter = 0; blockCounter < numberOfBlocks; blockCounter++) {
			// Integer arithmetic spreads progress from just above 2 to at most 56. For example,
			// with 5 blocks 54/5 = 10, so the steps are 12, 22 … 52; with 2 blocks they are 29 and
			// 56.
			progressSupport.progress(2 + 54 / numberOfBlocks * (blockCounter + 1), "Flashing FPGA");

			// Full blocks take availableSize bytes and the final block takes the remainder. The
			// reused buffer keeps stale bytes past byteInBlock, but only byteInBlock bytes are
			// announced in the transfer.
			final int byteInBlock = Math.min(evenFlashData.length - evenPos, availableSize);
			System.arraycopy(evenFlashData, evenPos, data, 0, byteInBlock);
			evenPos += byteInBlock;
			
			
			// Looks up the screen rectangle of the display attached to this monitor, so the viewer
			// opens on that monitor rather than on the operator's screen.
			Rectangle rectangle = PlatformFunctions
					.getRectangleForDisplayNumber(PlatformFunctions.getDisplayNumberForScreenIndex(
							getHires().getDeviceSetting().getScreenIndex()));
			BufferedImage bufferedImage = null;

			// Renders the raw block bytes into a width × height image, which is then converted to
			// an SWT Image for the viewer.
			TestpatternController testpatternController = new TestpatternController(width, getHeight(), data);
			testpatternController.generateTestpattern();
			bufferedImage = testpatternController.getImage();

			ImageConverter imageConverter = new ImageConverter();
			Image image = imageConverter.toImage(bufferedImage);

			// open viewer
			PatternDisplayViewer patternDisplayViewer = new PatternDisplayViewer(shell);
			// open on the display of the monitor
			patternDisplayViewer.openForMaintenance(rectangle.x, rectangle.y, width, getHeight(), image);

			// transfer the displayed block
			((LaDisPro) this.getHires()).transferConfigData(blockCounter, configTarget, byteInBlock, width);

			// close viewer
			patternDisplayViewer.close();
		}
		
		// The loop has finished at this point; the verification step itself only runs when the
		// caller asked for it.
		progressSupport.progress(56, "Verifying Successful Flash");
		// Resetting and checking the configuration is optional, which lets callers flash several
		// sectors before a single validation.
		if (resetAndValidate) {
			resetDisplayAndVerifySuccessfulFlashing(configSector);
		}

		// Completes the progress even when validation was skipped.
		progressSupport.finish();
	}
	
}
