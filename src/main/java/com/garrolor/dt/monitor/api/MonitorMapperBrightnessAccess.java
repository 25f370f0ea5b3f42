/*
 * Drives a brightness register for a monitor. saveBrightnessValue records the register's current
 * value, switchBrightness alternates it between a maximum and a minimum percentage,
 * sleepBetweenBrightnessSwitch pauses between switches, and restoreBrightnessValue writes the
 * recorded value back. The darkened flag and the stored value are instance state shared by these
 * calls, so saveBrightnessValue must run before restoreBrightnessValue for anything to be written.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * the monitor mapper implements this class for access to the brightness
 */
public class MonitorMapperBrightnessAccess {

    /**
     * Default pause handed to ThreadHelper.interruptableSleep by sleepBetweenBrightnessSwitch. The
     * default bounds of 20 and 80 percent keep each switch inside the register's range.
     */
    private static final int DEFAULT_CHANGE_INTERVAL_TIME = 1000;

    private static final int DEFAULT_MAX_PERCENTAGE = 80;

    private static final int DEFAULT_MIN_PERCENTAGE = 20;

    private final int changeIntervalTime;

    private final int maximumPercentage;

    private final int minimumPercentage;

    private final NumberRegister registerForBrightnessRegulation;

    /**
     * Starts false, so the first switchBrightness call sets the maximum percentage and the second
     * sets the minimum.
     */
    private boolean screenDarkened;

    /**
     * Stays null until saveBrightnessValue runs, and restoreBrightnessValue does nothing while it
     * is null.
     */
    private Long storedBrightnessRegisterValue;

    public MonitorMapperBrightnessAccess(NumberRegister registerForBrightnessRegulation) {
	this(registerForBrightnessRegulation, DEFAULT_MIN_PERCENTAGE, DEFAULT_MAX_PERCENTAGE, DEFAULT_CHANGE_INTERVAL_TIME);
    }

    /**
     * The percentages are stored unchecked. setToPercentalValue verifies the chosen one against
     * 0..100 on each switchBrightness call, so a value out of range surfaces there as
     * IllegalArgumentException.
     */
    public MonitorMapperBrightnessAccess(NumberRegister registerForBrightnessRegulation, int minimumPercentage, int maximumPercentage, int changeIntervalTime) {
	this.registerForBrightnessRegulation = registerForBrightnessRegulation;
	this.maximumPercentage = maximumPercentage;
	this.minimumPercentage = minimumPercentage;
	this.changeIntervalTime = changeIntervalTime;
    }

    public final void restoreBrightnessValue() throws ResourceException {
        if (storedBrightnessRegisterValue != null)
            getRegisterForBrightnessRegulation().write(storedBrightnessRegisterValue);
    }

    public final void saveBrightnessValue() throws ResourceException {
        storedBrightnessRegisterValue = getRegisterForBrightnessRegulation().getValue();
    }

    public final void sleepBetweenBrightnessSwitch() {
        ThreadHelper.interruptableSleep(getChangeIntervalTime());
    }

    /**
     * switches the brightness between the minimum and the maximum percentage, alternating on each call
     *
     * @throws IllegalArgumentException
     * @throws ResourceException
     */
    public final void switchBrightness() throws IllegalArgumentException, ResourceException {
        // setToPercentalValue maps the percentage onto the register's min..max range and rounds it
        // by adding 0.5 before truncating to long. It then writes the result with setValue.
        NumberRegisterHelper.setToPercentalValue(getRegisterForBrightnessRegulation(), isScreenDarkened() ? getMinimumPercentage() : getMaximumPercentage());
        // invert selection for next switch
        setScreenDarkened(!isScreenDarkened());
    }

    private int getChangeIntervalTime() {
        return changeIntervalTime;
    }

    private int getMaximumPercentage() {
        return maximumPercentage;
    }

    private int getMinimumPercentage() {
        return minimumPercentage;
    }

    private NumberRegister getRegisterForBrightnessRegulation() {
        return registerForBrightnessRegulation;
    }

    private boolean isScreenDarkened() {
        return screenDarkened;
    }

    private void setScreenDarkened(boolean screenDarkened) {
        this.screenDarkened = screenDarkened;
    }

}
