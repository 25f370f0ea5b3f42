/*
 * Gets FPGA configuration data into a high-resolution display by encoding bytes as pixels of
 * full-screen pictures. Each picture is shown in a window on that display, and the display is then
 * told to take it as a numbered config block. programData first prepares the monitor with a
 * landscape test-pattern job. For each FPGA entry it builds one or two pictures, shows each,
 * waits, and calls transferFPGAConfig, which maps the FPGA and picture index to an absolute block
 * number 0 to 3. It then shows the last picture again, flashes the collected configuration into
 * the chosen sector, cleans up the preparation in a finally block, and optionally resets the
 * display and verifies the flash.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.job.JobPrepareHiresLandscapeTestpattern;
import com.garrolor.radics.testpattern.controller.TestpatternController;
import com.garrolor.radics.testpattern.controller.logic.ImageConverter;
import com.garrolor.radics.testpattern.controller.ui.PatternDisplayViewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class DefaultHiresFpgaUpgrader
        extends AbstractOddEvenHiresFpgaUpgrader {

    /**
     * Each data byte fills one of every four picture bytes, so a picture of width*height bytes
     * carries width*height/4 data bytes.
     */
    private static final int PIXEL_PER_BYTE = 4;
    private final PatternGenerator patternGenerator;
    private final Shell shell;
    /**
     * Optional display area. When non-null it replaces the rectangle derived from the monitor's
     * screen index.
     */
    private final Rectangle rectangleDB;

    DefaultHiresFpgaUpgrader(HiresLCD monitor,
            PatternGenerator patternGenerator,
            Shell shell,
            Rectangle rectangle) {
        super(monitor);
        this.patternGenerator = patternGenerator;
        this.shell = shell;
        this.rectangleDB = rectangle;
    }

    @Override
    protected final void programData(
            Map<AbstractHiresLCD.FPGA, byte[]> fpgaFlashData, FpgaConfigSector configSector, boolean resetAndValidate,
            ProgressListener... progressListeners)
            throws ResourceException,
            VerifierException,
            FpgaUpgradeFailedException, TimingSwitchFailedException {
        // At least one FPGA entry is required; an empty map fails with VerifierException before
        // anything is shown.
        Verify.greaterOrEqual("fpgaFlashData.size()", fpgaFlashData.size(), "1", 1, VerifierException.class);
        // Total of 66 units. Steps are reported as absolute values: 2, then 6 and 10 for the first
        // two FPGAs, then 12, 50 and 56.
        ProgressSupport progress = new ProgressSupport(52 + 14, false, progressListeners);

        progress.progress(2, "Preparing Display for Data Transfer");
        JobPrepareHiresLandscapeTestpattern jobPrepareHires = new JobPrepareHiresLandscapeTestpattern(
                getHires(),
                getPatternGenerator(),
                null);
        // The monitor is put into its test-pattern state before any picture is shown. The finally
        // block below undoes this with cleanUp.
        jobPrepareHires.prepareMonitor();

        int width = getWidth();
        int height = getHeight();
        // For example, a 2048×1536 screen gives 3145728 picture bytes and 786432 data bytes per
        // picture.
        int bytesPerPicture = width * height / PIXEL_PER_BYTE;

        // Prepare picture data
        byte[] pictureData = new byte[width * height];

        // Set view on correct display:
        Rectangle rect = PlatformFunctions.getRectangleForDisplayNumber(PlatformFunctions
                .getDisplayNumberForScreenIndex(getHires().getDeviceSetting().getScreenIndex()));
        if (this.rectangleDB != null) {
            rect = this.rectangleDB;
        }

        // Pattern viewer
        boolean openedWindow = false;
        PatternDisplayViewer displayView = null;
        try {
            int pc = 0;
            for (Map.Entry<AbstractHiresLCD.FPGA, byte[]> mapEntry : fpgaFlashData.entrySet()) {
                pc++;
                progress.progress(2 + 4 * pc, "Transferring FPGA config for " + mapEntry.getKey().name());
                byte[] data = mapEntry.getValue();

                // Adding 0.5 before rounding turns any fraction into the next whole count. With
                // 786432 bytes per picture, 1000 bytes give 0.501, which rounds to 1, while
                // exactly 786432 bytes give 1.5, which rounds to 2. transferFPGAConfig accepts
                // only picture indices 0 and 1, so a count above 2 fails when pic reaches 2.
                int pictureCount = (int) Math.round((double) data.length / bytesPerPicture + .5);
                // The added second picture has count 0, so it is shown all zeros.
                if (pictureCount == 1 && isFillDataPicturesNeeded()) {
                    // Transfering a single even the odd FPGA might be necessary to trigger
                    // the retrival of the default FPGA configuration from the flash.
                    // Only required on the dual FPGA display models.
                    pictureCount = 2;
                }
                int offset = 0;
                for (int pic = 0; pic < pictureCount; pic++) {
                    // The buffer is shared by all pictures and the final display, so it is cleared
                    // each time; the last picture of an FPGA is usually only partly filled.
                    Arrays.fill(pictureData, (byte) 0x00);
                    int count = Math.min(bytesPerPicture, data.length - offset);

                    for (int i = 0; i < count; i++) {
                        // Data byte i goes to picture byte 4*i; the three bytes after it stay
                        // zero.
                        int picIndex = PIXEL_PER_BYTE * i;

                        if (getHires() instanceof Scd56800) {
                            // Correct pixel addresses. This is done internally inside the Scd56800.
                            picIndex = picIndex + picIndex / (width / 2) * (width / 2);
                        }
                        pictureData[picIndex] = data[i + offset];
                    }
                    BufferedImage image = null;
                    TestpatternController con = new TestpatternController(getWidth(), getHeight(), pictureData);
                    con.generateTestpattern();
                    image = con.getImage();

                    Image img = new ImageConverter().toImage(image);
                    // From the second picture on, the previous window is closed and the same
                    // viewer is reopened with the new image. The viewer is created only once.
                    if (displayView != null) {
                        displayView.close();
                        openedWindow = false;
                    } else {

                        displayView = new PatternDisplayViewer(shell);
                    }
                    displayView.openForMaintenance(rect.x, rect.y, rect.width, rect.height, img);
                    openedWindow = true;

                    // Give monitor some time to catch up.
                    ThreadHelper.uninterruptableSleep(2000);

                    offset = offset + count;
                    // The picture index becomes the block number within this FPGA, with
                    // pictureCount as the number of blocks.
                    transferFPGAConfig(mapEntry.getKey(), pic, pictureCount);
                } // per picture loop
            }

            // pictureData still holds the last picture sent, which is shown again during flashing
            // using open instead of openForMaintenance.
            BufferedImage image = null;
            TestpatternController con = new TestpatternController(getWidth(), getHeight(), pictureData);
            con.generateTestpattern();
            image = con.getImage();

            Image img = new ImageConverter().toImage(image);

            if (displayView != null) {
                displayView.close();
                openedWindow = false;
            } else {

                displayView = new PatternDisplayViewer(shell);
            }
            displayView.open(rect.x, rect.y, rect.width, rect.height, img);
            openedWindow = true;

            progress.progress(12, "Flashing FPGA");
            try {
                // Writes the transferred blocks into configSector. An IOException is rethrown as
                // ResourceException, which goes through the finally block.
                getHires().getFlashAccess().flashFpgaConfig(configSector);
            } catch (IOException e) {
                throw new ResourceException(e);
            }
            
             displayView.close();
        // Clearing the flag stops the finally block from closing the window a second time.
        openedWindow = false;
            
            
            
        } finally {
            // Runs on success and on failure: it closes any window left open by an exception and
            // restores the monitor through cleanUp(false).
            progress.progress(50, "Restoring Display after Data Transfer");
            if (openedWindow) {
                displayView.close();
            }
            jobPrepareHires.cleanUp(false);
        }

        progress.progress(56, "Verifying Successful Flash");
        // The verifying progress step is reported even when resetAndValidate is false and no check
        // is made.
        if (resetAndValidate) {
            this.resetDisplayAndVerifySuccessfulFlashing(configSector);
        }
        progress.finish();
    }

    private final PatternGenerator getPatternGenerator() {
        return this.patternGenerator;
    }

    /**
     * Performs a single-shot transfer of an FPGA configuration data block to the display.
     * Data is split up in two data blocks. The block number defines the serial order.
     * 
     * @param fpga
     *            Targeted FPGA.
     * @param blockNumber
     *            Data block number within the given FPGA's data block to transfer.
     * @param blocksPerFpga
     *            Number of data blocks for that FPGA
     * @throws ResourceException
     *             Thrown, if the transfer to the display fails.
     * @throws IllegalArgumentException
     *             Thrown, if the given FPGA/block number combination is not allowed.
     */
    private final void transferFPGAConfig(AbstractHiresLCD.FPGA fpga, int blockNumber, int blocksPerFpga)
            throws ResourceException,
            IllegalArgumentException {
        // blockNumber must be 0 or 1; anything else fails with OutOfRangeException before the
        // switch.
        final int low = 0;
        final int high = 1;
        Verify.range("blockNumber", low, high, blockNumber, OutOfRangeException.class);

        // The absolute block numbers are: EVEN 0→0 and 1→1; ODD with one block 0→1; ODD with two
        // blocks 0→2 and 1→3. The asserts on blocksPerFpga are checked only when assertions are
        // enabled.
        HiresLCD.ConfigTarget target = HiresLCD.ConfigTarget.FPGA_DEFAULT_CONFIGURATION;
        byte totalBlockNumber;
        switch (fpga) {
            case EVEN:
                switch (blockNumber) {
                    case 0:
                        totalBlockNumber = 0;
                        break;
                    case 1:
                        // 2nd data block
                        assert (blocksPerFpga == 2);
                        totalBlockNumber = 1;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown block number " + blockNumber);
                }
                break;
            case ODD:
                switch (blockNumber) {
                    case 0:
                        switch (blocksPerFpga) {
                            case 1:
                                // Only one data block
                                totalBlockNumber = 1;
                                break;
                            case 2:
                                // 1st data block
                                totalBlockNumber = 2;
                                break;
                            default:
                                throw new IllegalArgumentException("Invalid number of blocks per FPGA " + blocksPerFpga);
                        }
                        break;
                    case 1:
                        assert (blocksPerFpga == 2);
                        // 2nd data block
                        totalBlockNumber = 3;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown block number " + blockNumber);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown FPGA " + fpga);
        }
        // The target is always the default FPGA configuration, and the last two arguments are
        // always 0x00.
        getHires().transferConfigData(totalBlockNumber, target, 0x00, 0x00);
    }
}
