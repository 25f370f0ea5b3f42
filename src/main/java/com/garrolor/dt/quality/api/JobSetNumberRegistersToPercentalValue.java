/*
 * Writes each register listed in the map to a percentage of its full amplitude. The work is
 * delegated to NumberRegisterHelper in the map's iteration order. It does not use the pattern
 * generator or the measurement device. Null and range rules are enforced only by assertions, so
 * they apply only when assertions are enabled.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterHelper;

import java.util.Map;

/**
 * Sets all {@link NumberRegister} stored in the {@link Map} provided at
 * construction.<br>
 * The value is treated as a percentual amount of the full amplitude.<br>
 *
 */
public class JobSetNumberRegistersToPercentalValue extends AbstractQualityJob<Monitor, Void> {

    /** key = NumberRegister, value = desired percental value. */
    private final Map<RegisterIdent, Double> registerValueMap;

    public JobSetNumberRegistersToPercentalValue(final Monitor monitor_,
            final Map<RegisterIdent, Double> registerValueMap_,
            final ProgressListener... progressListeners_) {
        super(monitor_, null, null, null, progressListeners_);
        // With assertions disabled, a null map is accepted here and only fails when doCall0 calls
        // keySet.
        assert registerValueMap_ != null : "registerValueMap must not be null!";
        registerValueMap = registerValueMap_;
    }

    @Override
    public final void cleanUp(final boolean abnormalTermination_) {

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
    protected final Void doCall0() throws VerifierException, ResourceException {
        for (final RegisterIdent registerIdent : getRegisterValueMap().keySet()) {

            final NumberRegister register = getMonitor().getNumberRegister(registerIdent);
            final Double value = getRegisterValueMap().get(registerIdent);
            // The message is built only when the assertion fails. It names the resolved register,
            // not the RegisterIdent key.
            assert value != null : new StringBuilder("value for ")
                    .append(register)
                    .append("must not be null!").toString();
            // The bounds are inclusive: 0 and 100 pass, and 50.0 means half the amplitude.
            assert value.doubleValue() >= 0 && value.doubleValue() <= 100 : "value must be between 0 and 100";

            NumberRegisterHelper.setToPercentalValue(register, value);
        }
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Integer division estimates half a second per register: five registers give 2, and a
        // single register gives 0.
        return getRegisterValueMap().size() / 2;
    }

    @Override
    protected final void initSubJobs() {
        // nothing to do
    }

    /**
     * @return {@link #registerValueMap}.
     */
    private final Map<RegisterIdent, Double> getRegisterValueMap() {
        return registerValueMap;
    }
}
