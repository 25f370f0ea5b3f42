/*
 * Restores a Pixware SDK2 monitor's configuration from DataManager text lines while keeping its
 * current register settings. doCall0 first checks that DataManager is supported. It then snapshots
 * the registers through JobSaveRegisters, skipping the excluded idents, and writes the joined
 * lines through DataManager. Next it clears the monitor's caches and sets the earlier video source
 * and saved registers again through JobLoadRegisters. Finally it reactivates the active LUT with
 * GCT disabled. The snapshot must come before the DataManager write, and the caches must be
 * cleared before anything is read back.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JobLoadPixwareSdk2DataManager extends AbstractJobMonitorBackup<PixwareSdk2Monitor, Void> {

    private final List<String> dataManagerStringList;
    /**
     * Registers left out of the snapshot; doCall0 removes an entry from this caller-supplied
     * collection, so it must support remove.
     */
    private final Collection<RegisterIdent> exclusionList;

    public JobLoadPixwareSdk2DataManager(PixwareSdk2Monitor monitor, List<String> dataManagerStringList,
            Collection<RegisterIdent> exclusionList, ProgressListener... progressListeners) throws NullPointerException {
        super(monitor, null, null, progressListeners);
        Verify.notNull("dataManagerStringList", dataManagerStringList);
        Verify.notNull("exclusionList", exclusionList);
        this.dataManagerStringList = dataManagerStringList;
        this.exclusionList = exclusionList;
    }

    public final List<String> getDataManagerStringList() {
        return dataManagerStringList;
    }

    @Override
    protected final Void doCall0() throws DataManagerNotSupportedException, Exception {

        LogHelper.info(this,  "JobLoadPixwareSdk2DataManager doCall");

        DataManager dataManager = new DataManager(getMonitor());
        if (dataManager.isDataManagerSupported() == false) {
            throw new DataManagerNotSupportedException("Can't restore Backup, DataManager is not supported!");
        }

        // Taking SERIAL_INTERFACE_ENABLED off the exclusions means it is always snapshotted and
        // restored, whatever the caller passed; the caller's collection is changed by this call.
        getExclusionList().remove(RegisterIdent.SERIAL_INTERFACE_ENABLED);

        JobSaveRegisters jobSaveRegisters = new JobSaveRegisters(getMonitor(), getExclusionList(), new ArrayList<>(), null, getProgressSupport().asProgressListener());
        RegisterValueMap savedRegisterValueMap = jobSaveRegisters.call();

        // Read before the DataManager write so the source in use beforehand can be set again
        // afterwards.
        PixwareVideoSource videoSource = getMonitor().getPixwareVideoSource();

        StringBuilder stringBuffer = new StringBuilder();

        // Each line gets a CRLF terminator, e.g. ["a", "b"] becomes "a\r\nb\r\n"; an empty list
        // yields an empty string.
        for (String line : getDataManagerStringList()) {
            stringBuffer.append(line);
            stringBuffer.append("\r\n");
        }

        dataManager.readFromString(stringBuffer.toString());
        dataManager.writeToMonitor(getProgressSupport().asProgressListener());

        // Cached register values, general purpose data and LUT identifiers are all dropped so
        // later reads reflect the monitor after the write rather than values cached before it.
        getMonitor().resetCachedRegisterValues(false);
        getMonitor().resetCachedGeneralPurposeData();

        LutAccessHelper.resetCachedLutIdentifiers(getMonitor());

        getMonitor().setVideoSource(videoSource);

        // restore the registers saved above (except exclusionList)
        JobLoadRegisters jobLoadRegisters = new JobLoadRegisters(savedRegisterValueMap, null, getMonitor(), null, getProgressSupport().asProgressListener());
        // Passing no exclusion list makes every snapshotted register be written back where the
        // monitor has it and it is writable.
        jobLoadRegisters.call();

        // Read after the cache reset so the identifier comes from the monitor's post-write state
        // before GCT is disabled and the LUT reactivated.
        LutIdentifier identifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
        LutAccessHelper.disableGct(getMonitor());
        identifier.activate();
        identifier.progActivation();

        LogHelper.info(this,  "JobLoadPixwareSdk2DataManager doCall finished");
        return null;
    }

    /**
     * A fixed estimate that does not depend on how many lines are written.
     */
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Flashing of configuration is estimated at 10 seconds
        return 10;
    }

    private Collection<RegisterIdent> getExclusionList() {
        return exclusionList;
    }

    @Override
    protected final void initSubJobs() {
    }
}
