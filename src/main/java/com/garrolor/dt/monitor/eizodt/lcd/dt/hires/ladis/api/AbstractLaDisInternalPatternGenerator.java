/*
 * Drives the LaDis monitor's built-in test pattern generator through the monitor's registers. The
 * supported patterns are the keys of a parameter map that a subclass builds in createParameterMap;
 * it is created lazily on first use. A pattern is matched by the identifier in its test pattern
 * info. doDraw passes that identifier to draw and then returns the current test pattern.
 * Visibility is a write to the DISPLAY_PAGE register, and dispose hides the pattern and clears the
 * current identifier. Colour depth, generator settings, cursor, topmost and device placement are
 * ignored.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresPatternGenerator;
import com.garrolor.dt.patgen.api.AbstractPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.Testpattern;

import java.util.Collection;
import java.util.Map;

public abstract class AbstractLaDisInternalPatternGenerator extends AbstractPatternGenerator implements HiresPatternGenerator {

    /** The internal testpattern parameters. */
    private Map<String, ? extends LaDisInternalTestpatternParameters> parameterMap;

    /** The current testpattern identifier. */
    private String currentPatternIdentifier;

    /** The monitor. */
    private final LaDis monitor;

    public AbstractLaDisInternalPatternGenerator(final LaDis monitor) {
        this.monitor = monitor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void dispose() throws ResourceException {
        // Writes the same 0 that doSetVisible(false) writes, so the pattern is hidden before the
        // identifier is forgotten.
        getControlRegister().setValue(0L);
        setCurrentPatternIdentifier(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ColorType getColorType() {
        return getMonitor().getMonitorColorType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getCurrentPatternIdentifier() {
        return currentPatternIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PatternGeneratorSetting getPatternGeneratorSetting() {
        // Always logs a warning and returns null, so callers must handle a null setting.
        LogHelper.warn(this, "PatternGeneratorSetting is not used for %s, returning null", this.getClass().getSimpleName());
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PatternGeneratorType getPatternGeneratorType() {
        return PatternGeneratorType.INTERNAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final double getPerformanceFactor() {
        return 1.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Collection<String> getPossibleTestpatternIdentStrings() {
        // Returns the key set of the lazily built map directly; the first call triggers
        // createParameterMap.
        return getParameterMap().keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isTestpatternSupported(final Testpattern testpattern) {
        // A test pattern is supported only if its identifier string is a key of the parameter map,
        // such as when one of the identifiers from getPossibleTestpatternIdentStrings is used.
        return getParameterMap().containsKey(getIdString(testpattern));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setColorDepth(final ColorDepth colorDepth) {
        // color depth does not matter
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setMeasurementDevicePlacementActive(final boolean active) {
        // feature not used by this 'display'
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setPatternGeneratorSetting(final PatternGeneratorSetting patternGeneratorSetting) {
        // settings do not matter
    }

    /**
     * Create the internal testpattern parameter map for this device.
     * 
     * @return The internal testpatterns.
     */
    protected abstract Map<String, ? extends LaDisInternalTestpatternParameters> createParameterMap();

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Testpattern doDraw(final Testpattern testpattern) throws ResourceException {
        // The returned pattern comes from getCurrentTestpattern after drawing, not from the
        // argument.
        draw(getIdString(testpattern));
        return getCurrentTestpattern();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doSetCursorVisible(final boolean visible) {
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doSetTopMost(final boolean enabled) {
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doSetVisible(final boolean visible) throws ResourceException {
        final NumberRegister register = getControlRegister();
        // Hidden writes 0 and visible writes 0x04; for example, doSetVisible(true) stores 4 in the
        // DISPLAY_PAGE register.
        long value = 0x00;
        if (visible) {
            value = 0x04;
        }
        register.setValue(value);
    }

    protected final FlashAccess getFlashAccess() throws ResourceException {
        return getMonitor().getFlashAccess();
    }

    /**
     * Getter for the internal testpattern types.
     * 
     * @return The map of internal testpatterns.
     */
    protected final Map<String, ? extends LaDisInternalTestpatternParameters> getParameterMap() {

        // Built once and reused afterwards; if createParameterMap returns null, it is called again
        // on the next access.
        if (parameterMap == null) {
            parameterMap = createParameterMap();
        }
        return parameterMap;
    }

    /**
     * Getter for the device protocol instance.
     *
     * @return The protocol instance.
     */
    protected final EizoDtHiResProtocol getProtocol() {

        return getMonitor().getCommProtocol(EizoDtHiResProtocol.class);
    }

    /**
     * Setter for the current pattern identifier.
     * 
     * @param currentPatternIdentifier
     *            The new current pattern identifier.
     */
    protected final void setCurrentPatternIdentifier(final String currentPatternIdentifier) {

        this.currentPatternIdentifier = currentPatternIdentifier;
    }

    private NumberRegister getControlRegister() throws ResourceException {
        // The DISPLAY_PAGE register is the one control register that both doSetVisible and dispose
        // write.
        return getMonitor().getNumberRegister(RegisterIdent.DISPLAY_PAGE);
    }

    private String getIdString(final Testpattern testpattern) {
        // Patterns are keyed by this identifier string; a null test pattern or test pattern info
        // throws NullPointerException.
        return testpattern.getTestpatternInfo().getIdentifier();
    }

    /**
     * Getter for the monitor instance.
     * 
     * @return The monitor instance.
     */
    private LaDis getMonitor() {
        return monitor;
    }
}
