package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the saved register values back to the monitor, skipping excluded registers.
 * Returns the register values that could not be restored.
 */
public class JobLoadRegisters extends AbstractJobMonitorBackup<EizoDtMonitor, RegisterValueMap> {

    /**
     * The {@link RegisterValueMap} to be restored.
     */
    private final RegisterValueMap savedRegisterValueMap;
    /**
     * Never null: an empty list when none was passed.
     */
    private final Collection<RegisterIdent> exclusionList;

    /**
     * @param savedRegisterValueMap {@link RegisterValueMap} that should be restored. This may be e.g. the saved
     *      {@link RegisterValueMap} coming from a monitor or from the DB.
     * @param exclusionList {@link RegisterIdent}s that should be omitted
     * @param monitor monitor The {@link EizoDtMonitor} the data is loaded to
     * @param resultListener The listener who will receive the result upon completion of the job
     * @param progressListeners Any listeners that will receive progress notification
     * @throws NullPointerException Is thrown if the parameter savedRegisterValueMap is null
     */
    public JobLoadRegisters(RegisterValueMap savedRegisterValueMap, Collection<RegisterIdent> exclusionList, EizoDtMonitor monitor,
            ResultListener<RegisterValueMap> resultListener, ProgressListener... progressListeners) throws NullPointerException {
        super(monitor, null, resultListener, progressListeners);

        Verify.notNull("savedRegisterValueMap", savedRegisterValueMap);
        this.savedRegisterValueMap = savedRegisterValueMap;

        // A null exclusion list means nothing is excluded.
        if (exclusionList == null) {
            this.exclusionList = new ArrayList<>();
        } else {
            this.exclusionList = exclusionList;
        }
    }

    @Override
    protected final RegisterValueMap doCall0() throws Exception {
        final RegisterValueMap errorMap = new RegisterValueMap();
        // A copy of the key set, so removing excluded idents leaves the saved map untouched.
        final Set<RegisterIdent> registersToRestore = new HashSet<>(getSavedRegisterValueMap().keySet());

        registersToRestore.removeAll(getExclusionList());
        // The maximum is the number of registers attempted. A register the monitor lacks still
        // counts one step.
        getProgressSupport().setMaxValue(registersToRestore.size());

        // Reset cache before restoring values
        getMonitor().resetCachedRegisterValues(false);

        // HashSet iteration, so registers are written in no defined order.
        for (RegisterIdent ident : registersToRestore) {
            RegisterValue<?> rv = getSavedRegisterValueMap().get(ident);

            // Registers the monitor lacks are only logged and are not added to the error map.
            if (getMonitor().hasRegister(ident)) {
                Register reg = getMonitor().getRegister(ident);
                try {
                    // Read-only registers are skipped silently and are not reported as errors.
                    if (reg.isWriteable()) {
                        reg.write(rv.getValue());
                    }
                } catch (ResourceException re) {
                    // A failing register goes into the error map. If the connection is lost, the
                    // exception is rethrown and the whole job fails; otherwise the loop continues.
                    errorMap.put(rv);

                    if (getMonitor().checkConnection() == false) {
                        throw re;
                    } else {
                        // Okay the monitor is still there, but we could not restore this particular register.
                        // Log this and add the register to the result map, then continue
                        LogHelper.warn(this, re, "Could not restore RegisterValue %s - will try to continue!", rv);
                    }
                } catch (RuntimeException re) {
                    errorMap.put(rv);
                    if (getMonitor().checkConnection() == false) {
                        throw re;
                    } else {
                        // Okay the monitor is still there, but we could not restore this particular register.
                        // Log this and add the register to the result map, then continue
                        LogHelper.warn(this, re, "Could not restore RegisterValue %s - will try to continue!", rv);
                    }
                }
            } else {
                LogHelper.warn(this, "Monitor %s does not have a Register with ident: %s! RegisterValue %s will be ignored!",
                        getMonitor().getDeviceName(), ident, rv);
            }

            // Increase progress per restored register
            getProgressSupport().increment();
        }

        // Programmed to EEPROM once after all writes, also when some of them failed.
        getMonitor().programAllRegisterValuesToEeprom();

        return errorMap;
    }

    /**
     * Counts the whole saved map, excluded registers included. Example: 12 registers give 12 * 0.2
     * + 0.5 = 2.9, cast to 2 seconds, so the + 0.5 rounds to nearest.
     */
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Each register read / write is estimated at ~ 0.2 seconds

        return (int) (getSavedRegisterValueMap().size() * 0.2 + 0.5);
    }

    protected final RegisterValueMap getSavedRegisterValueMap() {
        return savedRegisterValueMap;
    }

    @Override
    protected final void initSubJobs() {
    }

    private Collection<RegisterIdent> getExclusionList() {
        return exclusionList;
    }
}
