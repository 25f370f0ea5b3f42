/*
 * Supplies the SMD21500 hooks for the automapping run in AbstractScreenMapper. prepareAutomapping
 * saves the current backlight brightness and raises it to the register's maximum,
 * readIndicatorValue reads the front sensor value, and finishAutomapping writes the saved
 * brightness back. The saved value is held in storedBacklightValue, so finishAutomapping relies on
 * an earlier prepareAutomapping on the same instance; without one it writes the field's default of
 * 0.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractScreenMapper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;

/**
 * Implementation of the screen mapping for the SMD21500 monitors.
 *
 */
public class SMD21500ScreenMapper extends AbstractScreenMapper {

    /** Stored backlight value */
    private long storedBacklightValue;

    /**
     * @see AbstractScreenMapper#AbstractScreenMapper(Monitor)
     */
    public SMD21500ScreenMapper(Monitor monitor) {
        super(monitor);
    }

    /**
     * @see AbstractScreenMapper#finishAutomapping()
     */
    @Override
    protected final void finishAutomapping() throws ResourceException {
        this.getSMD21500().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS)
                .write(this.storedBacklightValue);
    }

    /**
     * @see AbstractScreenMapper#getPatternSwitchingTime()
     */
    @Override
    protected final long getPatternSwitchingTime() {
        return 200;
    }

    /**
     * @see AbstractScreenMapper#getRequiredDifference()
     */
    @Override
    protected final int getRequiredDifference() {
        return 15;
    }

    /**
     * @see AbstractScreenMapper#prepareAutomapping()
     */
    @Override
    protected final void prepareAutomapping() throws ResourceException {
        NumberRegister regBacklight = this.getSMD21500().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
        this.storedBacklightValue = regBacklight.read().longValue();
        // The read must come before the write: in the other order the stored value would be the
        // maximum, and finishAutomapping would leave the backlight at full brightness.
        regBacklight.write(regBacklight.getMaxValue());
    }

    /**
     * @see AbstractScreenMapper#readIndicatorValue()
     */
    @Override
    protected final long readIndicatorValue() throws ResourceException {
        return this.getSMD21500().getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE).read().longValue();
    }

    /**
     * @return Underlying monitor as a correct instance.
     */
    private SMD21500 getSMD21500() {
        // Throws ClassCastException if the mapper was built for any other Monitor;
        // SMD21500.getScreenMapper always passes itself.
        return ((SMD21500) this.getMonitor());
    }
}
