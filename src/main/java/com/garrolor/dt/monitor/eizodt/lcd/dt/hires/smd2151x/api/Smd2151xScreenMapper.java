package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractScreenMapper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;

/**
 * {@link AbstractScreenMapper} for all Smd2151x LCDs.
 * 
 */
public class Smd2151xScreenMapper extends AbstractScreenMapper {
    
    /**
     * Holds the brightness read in prepareAutomapping for finishAutomapping to write back. It
     * stays 0 unless prepareAutomapping has run first.
     */
    private long storedBacklightValue;

    
    /**
     * Creates a new instance for the specified hires LCD.
     * 
     * @param monitor
     *            Hires LCD to map the usability area of.
     */
    public Smd2151xScreenMapper(final Monitor monitor) {
        super(monitor);
    }

    
    /**
     * {@inheritDoc}
     * 
     * In case of the Smd2151x the backlight brightness stored by {@link #prepareAutomapping()} is restored.
     */
    @Override
    protected final void finishAutomapping() throws ResourceException {
        getSmd2151x().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).write(storedBacklightValue);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected final long getPatternSwitchingTime() {
        return 200;
    }

    /**
     * {@inheritDoc}
     * 
     * In case of the Smd2151x this is 15.
     */
    @Override
    protected final int getRequiredDifference() {
        return 15;
    }

    /**
     * {@inheritDoc}
     * 
     * In case of the Smd2151x the backlight brightness is stored and then set to the maximum value, after that the
     * value returned by {@link #readIndicatorValue()} is valid.
     */
    @Override
    protected final void prepareAutomapping() throws ResourceException {
        NumberRegister regBacklight = getSmd2151x().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
        // This must be read before the write below. Swapping the two lines would store the maximum
        // instead of the original brightness.
        storedBacklightValue = regBacklight.read().longValue();
        // Uses the register's own maximum rather than a fixed number, so the value follows the
        // range the register reports.
        regBacklight.write(regBacklight.getMaxValue());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected final long readIndicatorValue() throws ResourceException {
        return getSmd2151x().getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE).read().longValue();
    }


    /**
     * This is an unchecked cast. Every register access here assumes the monitor given to the
     * constructor is an Smd2151x.
     */
    private Smd2151x getSmd2151x() {
        return (Smd2151x) getMonitor();
    }
    
}
