/*
 * Converts raw front-sensor readings into luminance. It uses a parabola interpolation function
 * from the monitor's measurement-mapping provider for the current luminance correction state. The
 * function is cached together with the backlight control value, the correction state and the
 * provider hash code it was built from, and it is rebuilt on the next conversion when any of these
 * differ. isValid requires that, for each correction state, a display response function and an
 * interpolation provider are either both present or both absent, and that at least one provider
 * exists. isMonitorSupported also requires that this provider depends on the monitor's device id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.math.function.FailsafeParabola;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorInterpolationProvider;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorMeasurementProvider;

public class LaDisFrontSensorMeasurementProvider extends FrontSensorMeasurementProvider<LaDis> {

    /** The current interpolation function. */
    private FailsafeParabola interpolationFunction;

    /** The currently used interpolation provider. */
    private int storedInterpolationProviderId = -1;

    /** The backlight settings for which the function was computed. */
    private Long storedBacklightControlValue;

    /** The luminance correction the last function was computed for. */
    private LuminanceCorrectionState storedLuminanceCorrectionState;

    public LaDisFrontSensorMeasurementProvider(final LaDis monitor) {
        super(monitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isMonitorSupported(final MonitorInfo monitorInfo) throws ResourceException {

        // isDependingOn is checked first, so the more expensive isValid scan runs only for a
        // matching device id.
        if (isDependingOn(monitorInfo.getDeviceId()) && isValid()) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isValid() {
        try {
            boolean dataAvailable = false;

            for (final LuminanceCorrectionState luminanceCorrectionState : LuminanceCorrectionState.values()) {
                final DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction(luminanceCorrectionState);
                final FrontSensorInterpolationProvider interpolationProvider = getInterpolationProvider(luminanceCorrectionState);
                // XOR is true when exactly one of the two is null; for example, a state that has a
                // display response function but no provider makes the whole provider invalid at
                // once.
                if (drf == null ^ interpolationProvider == null) {
                    return false;
                }
                if (interpolationProvider != null) {
                    dataAvailable = true;
                }
            }
            // True only if at least one state had a provider; if all states have neither, the
            // result is false.
            return dataAvailable;
        } catch (final ResourceException e) {
            // Any failure while reading the monitor data counts as invalid instead of being passed
            // on.
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final LuminanceValue computeLuminanceFromSensorValue(final double sensorValue) throws ResourceException {

        // Get the luminance correction state and use that one
        final LuminanceCorrectionState luminanceCorrectionState = LuminanceCorrectionAccessHelper
                .getLuminanceCorrectionState(getMonitor());

        // This may rebuild the cached function if the backlight, the correction state or the
        // provider changed since the last call.
        final FailsafeParabola localInterpolationFunction = getInterpolationFunction(luminanceCorrectionState);
        
        if (localInterpolationFunction == null) {
            // With no provider, or when function creation failed, an invalid luminance is returned
            // instead of throwing.
            return LuminanceValue.createInvalidValue();
        }

        final double computedCandelaValue = localInterpolationFunction.valueAt(sensorValue);
        // Results are clamped to at least 0.001; for example, a parabola value of -0.2 becomes
        // 0.001.
        return new LuminanceValue(Math.max(computedCandelaValue, 0.001));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final FrontSensor getFrontSensor() throws ResourceException {
        return getMonitor().getFrontSensor();
    }

    private long getBacklightControlValue() throws ResourceException {

        // Read fresh on each conversion, so a backlight change is noticed by the cache check.
        return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE).getValue().longValue();
    }

    /**
     * Get the interpolation function to convert a sensor value into a luminance value.
     *
     * @param luminanceCorrectionState The luminance correction state for which the interpolation function is needed.
     * @return The interpolation function or {@code null}, if no interpolation function is available.
     * @throws ResourceException
     *             If the function could not be created.
     */
    private FailsafeParabola getInterpolationFunction(final LuminanceCorrectionState luminanceCorrectionState)
            throws ResourceException {
        // check validity
        final long backlightControlValue = getBacklightControlValue();

        if (!isInterpolationFunctionValid(luminanceCorrectionState, backlightControlValue)) {

            final FrontSensorInterpolationProvider interpolationProvider = getInterpolationProvider(luminanceCorrectionState);
            // Without a provider there is nothing to build, and the stale cache is left untouched.
            if (interpolationProvider == null) {
                return null;
            }
            try {
                interpolationFunction = interpolationProvider.createInterpolationFunction(backlightControlValue);
            } catch (FunctionException e) {
                // A FunctionException is swallowed, and the stored keys stay unchanged, so the
                // next call tries again.
                return null;
            }
            // The keys are stored only after a successful creation, so they always describe the
            // cached function.
            setStoredInterpolationProviderId(interpolationProvider.hashCode());
            setStoredBacklightControlValue(backlightControlValue);
            setStoredLuminanceCorrectionState(luminanceCorrectionState);
        }

        return interpolationFunction;
    }

    private FrontSensorInterpolationProvider getInterpolationProvider(final LuminanceCorrectionState luminanceCorrectionState)
            throws ResourceException {
        return getMonitor().getMeasurementMappingAccess().getInterpolationProvider(luminanceCorrectionState);
    }

    private Long getStoredBacklightControlValue() {
        return storedBacklightControlValue;
    }

    private int getStoredInterpolationProviderId() {
        return storedInterpolationProviderId;
    }

    private LuminanceCorrectionState getStoredLuminanceCorrectionState() {
        return storedLuminanceCorrectionState;
    }

    private boolean isInterpolationFunctionValid(final LuminanceCorrectionState luminanceCorrectionState,
            final long backlightControlValue) throws ResourceException {
        // The cheap field checks run first; the provider lookup, which queries the monitor, comes
        // last.
        if (interpolationFunction == null) {
            return false;
        }
        if (getStoredBacklightControlValue() == null) {
            return false;
        }
        if (getStoredLuminanceCorrectionState() == null) {
            return false;
        }
        // Unboxing is safe here because the null case returned earlier.
        if (backlightControlValue != getStoredBacklightControlValue()) {
            return false;
        }
        if (luminanceCorrectionState != getStoredLuminanceCorrectionState()) {
            return false;
        }
        if (!isInterpolationProviderIdValid(luminanceCorrectionState)) {
            return false;
        }
        return true;
    }

    private boolean isInterpolationProviderIdValid(final LuminanceCorrectionState luminanceCorrectionState)
            throws ResourceException {
        final FrontSensorInterpolationProvider interpolationProvider = getInterpolationProvider(luminanceCorrectionState);
        if (interpolationProvider == null) {
            return false;
        }
        // A provider whose hashCode equals the stored one counts as unchanged.
        if (interpolationProvider.hashCode() == getStoredInterpolationProviderId()) {
            return true;
        }
        return false;
    }

    private void setStoredBacklightControlValue(final Long storedBacklightControlValue) {
        this.storedBacklightControlValue = storedBacklightControlValue;
    }

    private void setStoredInterpolationProviderId(final int id) {
        storedInterpolationProviderId = id;
    }

    private void setStoredLuminanceCorrectionState(final LuminanceCorrectionState storedLuminanceCorrectionState) {
        this.storedLuminanceCorrectionState = storedLuminanceCorrectionState;
    }
}
