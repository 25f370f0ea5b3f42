/*
 * Runs a firmware update on a Pixware monitor as an ordered list of sub-jobs: an optional backup,
 * an optional configuration save, the flash, an optional configuration restore, and finally a read
 * of the new version strings. Subclasses supply the backup and save/restore jobs. The flash job is
 * built once, on demand, from the update setting and the flash upgrade controller. The
 * version-reading jobs write their results into the shared PixwareFirmwareUpdateData through
 * listener callbacks. initActionSubJobs does not queue createJobReadPreviousMonitorVersions, so
 * the previous values are only recorded where that job is run.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateSetting;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.QualityCallable;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.monitorBackup.JobGetMonitorVersionStrings;

import java.util.Queue;

public abstract class AbstractPixwareFirmwareUpdate<PIXWAREMONITOR extends PixwareMonitor>
        extends AbstractFirmwareUpdate<PIXWAREMONITOR, PixwareFirmwareUpdateData, PixwareFirmwareUpdateSetting> {

    /**
     * Handed unchanged to the flash job. Nothing else in this class reads it.
     */
    private final FlashUpgradeController flashUpgradeController;

    /**
     * Creates a new firmware update job.
     * 
     * @param monitor
     *            The monitor.
     * @param patternGenerator
     *            The pattern generator.
     * @param flashUpgradeController 
     *            The flash controller.
     * @param updateSetting
     *            The update settings.
     * @param resultListener
     *            A listener for the result. May be <code>null</code>.
     * @param progressListeners
     *            Listener for progress reporting. May be <code>null</code>.
     * @throws ResourceException
     *             If some resources are missing/unusable.
     */
    public AbstractPixwareFirmwareUpdate(PIXWAREMONITOR monitor,
            PatternGenerator patternGenerator,
            FlashUpgradeController flashUpgradeController,
            PixwareFirmwareUpdateSetting updateSetting,
            ResultListener<PixwareFirmwareUpdateData> resultListener,
            ProgressListener... progressListeners)
            throws ResourceException {
        // The third superclass argument is always null for this family of updates; the flash
        // controller is kept in this class instead.
        super(monitor, patternGenerator, null, updateSetting, resultListener, progressListeners);

        this.flashUpgradeController = flashUpgradeController;
    }
    
    private FlashUpgradeController getFlashUpgradeController() {
        return flashUpgradeController;
    }

    @Override
    protected final PixwareFirmwareUpdateData createQualityData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
        // The quality data starts with only monitor and measurement device info. The version
        // fields are filled in later by the reader jobs.
        return new PixwareFirmwareUpdateData(monitorInfo, measurementDeviceInfo);
    }

    /**
     * The three listeners store the firmware version, config version and firmware type as the
     * previous values. They call getQualityData() only when the results arrive, so the quality
     * data must already exist when this job runs. Progress goes through this update's own progress
     * support.
     */
    protected final JobGetMonitorVersionStrings createJobReadPreviousMonitorVersions() {
        JobGetMonitorVersionStrings result = new JobGetMonitorVersionStrings(getMonitor(), new ResultListener<String>() {

            @Override
            public void applyResult(String firmwareVersionString) {
                getQualityData().setPreviousFirmwareVersion(firmwareVersionString);
            }
        }, new ResultListener<String>() {

            @Override
            public void applyResult(String configVersionString) {
                getQualityData().setPreviousConfigVersion(configVersionString);
            }
        }, new ResultListener<String>() {

            @Override
            public void applyResult(String result) {
                getQualityData().setPreviousFirmwareType(result);
            }
        }, getProgressSupport().asProgressListener());

        return result;
    }

    /**
     * Mirrors the previous-version reader but fills the upgraded fields. initActionSubJobs queues
     * it last, so it reads the monitor after the flash and any restore.
     */
    protected final JobGetMonitorVersionStrings createJobReadUpgradedMonitorVersions() {
        JobGetMonitorVersionStrings result = new JobGetMonitorVersionStrings(getMonitor(), new ResultListener<String>() {

            @Override
            public void applyResult(String firmwareVersionString) {
                getQualityData().setUpgradedFirmwareVersion(firmwareVersionString);
            }
        }, new ResultListener<String>() {

            @Override
            public void applyResult(String configVersionString) {
                getQualityData().setUpgradedConfigVersion(configVersionString);
            }
        }, new ResultListener<String>() {

            @Override
            public void applyResult(String result) {
                getQualityData().setUpgradedFirmwareType(result);
            }
        }, getProgressSupport().asProgressListener());

        return result;
    }

    /**
     * May return null, in which case initActionSubJobs adds no backup step.
     */
    protected abstract QualityCallable<?> createJobToCreateMonitorBackup() throws ResourceException;

    /**
     * Called only when configuration save and restore is enabled in the setting.
     */
    protected abstract Queue<QualityJob<?, ?>> createJobsSaveMonitorConfiguration() throws ResourceException;

    protected abstract Queue<QualityJob<?, ?>> createJobsRestoreMonitorConfiguration() throws ResourceException;

    /**
     * Cached flash job, created on the first call to getFlashJob.
     */
    private JobFlashPixwareFirmware flashJob;

    /**
     * Repeated calls return the same instance. The firmware package and the save/restore flag are
     * therefore read from the setting only on the first call.
     */
    protected final JobFlashPixwareFirmware getFlashJob() {
        if (flashJob == null)
            flashJob = new JobFlashPixwareFirmware(getMonitor(),
                    getPatternGenerator(),
                    getFlashUpgradeController(),
                getQualitySetting().getFirmwarePackage(),
                    getQualitySetting().isMonitorConfigurationSaveAndRestoreEnabled(),
                getProgressSupport().asProgressListener()
            );
        return flashJob;
    }

    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // Create backup file.
        // Might do nothing, if function is not offered by the monitor
        QualityCallable<?> jobCreateBackup = createJobToCreateMonitorBackup();
        // A null job from the subclass means the monitor offers no backup, and the step is
        // skipped.
        if (jobCreateBackup != null) {
            addSubJob(jobCreateBackup);
        }

        // Save...
        if (getQualitySetting().isMonitorConfigurationSaveAndRestoreEnabled()) {
            // The save runs before the flash so the configuration is captured from the old
            // firmware. It is guarded by the same flag as the restore, so every save is paired
            // with a restore.
            addSubJobs(createJobsSaveMonitorConfiguration());
        }

        // Flash
        addSubJob(getFlashJob());

        // Load...
        if (getQualitySetting().isMonitorConfigurationSaveAndRestoreEnabled()) {
            // The restore runs after the flash and before the version read, so the upgraded
            // versions reflect the restored state.
            addSubJobs(createJobsRestoreMonitorConfiguration());
        }

        // Take the new version strings from the monitor
        addSubJob(createJobReadUpgradedMonitorVersions());
    }

}
