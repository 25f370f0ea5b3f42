package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * Flashes and activates new firmware files.
 */
public class JobFlashPixwareFirmware extends AbstractQualityJob<PixwareMonitor, Void> {

    private final FlashUpgradeController flashUpgradeController;
    private final boolean preserveConfigData;
    private final PixwareFirmwarePackage firmwarePackage;

    /**
     * Constructs a new instance.
     *
     * @param monitor
     *            Needed to flash firmware.
     * @param patternGenerator
     *             used to display test patters.
     * @param flashUpgradeController
     *            Controls the upgrade process.
     * @param firmwarePackage
     *            The firmware package loaded.
     * @param preserveConfigData
     *            Configuration data of monitor will be preserved.
     * @param progressListeners
     *            Listeners to notify about the progress.
     */
    protected JobFlashPixwareFirmware(
            final PixwareMonitor monitor,
            final PatternGenerator patternGenerator,
            final FlashUpgradeController flashUpgradeController,
            final PixwareFirmwarePackage firmwarePackage,
            final boolean preserveConfigData,
            final ProgressListener... progressListeners) {

        // This job keeps its own package and controller and passes null for the two inherited
        // slots. Only the firmware package is null-checked; the controller may be null.
        super(monitor, patternGenerator, null, null, progressListeners);
        Verify.notNull("firmwarePackage", firmwarePackage);

        this.firmwarePackage = firmwarePackage;
        this.flashUpgradeController = flashUpgradeController;
        this.preserveConfigData = preserveConfigData;
    }

    /**
     * Nothing is acquired, so an abnormal end leaves nothing to release.
     */
    @Override
    public final void cleanUp(final boolean abnormalTermination) {
        // Nothing to clean up.
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    @Override
    protected final Void doCall0() throws InvalidDataFormatException, ResourceException {
        getProgressSupport().setHasSubProgress(true);
        getProgressSupport().progress(99);

        // Flashes the package, keeping the monitor's configuration data when preserveConfigData is
        // true.
        getMonitor().flashFirmware(getFirmwarePackage(), preserveConfigData,
                getFlashUpgradeController(), getProgressSupport().asProgressListener());

        // Blocks until the monitor shows a picture again, so the job ends only once the new
        // firmware has come up.
        getMonitor().waitForDisplayingPicture(getProgressSupport().asProgressListener());
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // A fixed estimate that ignores package size.
        return 60;
    }

    @Override
    protected final void initSubJobs() {
        // We do not have any sub jobs.
    }

    /**
     * @return the {@link PixwareFirmwarePackage}.
     */
    private PixwareFirmwarePackage getFirmwarePackage() {
        return firmwarePackage;
    }

    /**
     * @return The {@link FlashUpgradeController}.
     */
    private FlashUpgradeController getFlashUpgradeController() {
        return flashUpgradeController;
    }

}
