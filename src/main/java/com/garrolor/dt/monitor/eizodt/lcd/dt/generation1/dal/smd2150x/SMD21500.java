/*
 * Concrete DAL monitor for the SMD21500 panel, built from an SMD21500Setting. Unlike SMD2130x, it
 * registers the extra front sensor registers through SMD21500RegisterItemGroup and uses them in
 * two places. getFrontSensor wraps the window colour, window width and sensor value registers in a
 * lazily created Smd21500FrontSensor. getScreenMapper returns an SMD21500ScreenMapper that drives
 * automapping through the backlight brightness and sensor value registers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for EIZO monitors using the DAL interface.
 *
 */
public class SMD21500 extends AbstractDalMonitor {

    /** Front sensor instance */
    private FrontSensor frontSensor;

    /**
     * Constructor.
     *
     * @param commDeviceSetting Configuration object to configure this monitor.
     */
    public SMD21500(SMD21500Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * @see AbstractDalMonitor#getBacklightTechnology()
     */
    @Override
    public final BacklightTechnology getBacklightTechnology() {
        return BacklightTechnology.PLANON;
    }

    /**
     * @see AbstractDalMonitor#getDeviceType()
     */
    @Override
    public final String getDeviceType() {
        return "SMD2150X";
    }

    /**
     * @see AbstractDalMonitor#getFrontSensor()
     */
    @Override
    public final FrontSensor getFrontSensor() throws ResourceException {
        // The sensor is created on the first call and cached, so later calls return the same
        // instance. If a register lookup throws ResourceException, the field stays null and the
        // next call tries again.
        if (this.frontSensor == null) {
            NumberRegister windowValueRegister = this.getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_RGB);
            NumberRegister windowWidthRegister = this.getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH);
            NumberRegister sensorValueRegister = this.getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE);
            // Argument order matches the constructor: window value, window width, then sensor
            // value.
            this.frontSensor = new Smd21500FrontSensor(windowValueRegister, windowWidthRegister, sensorValueRegister);
        }
        return this.frontSensor;
    }

    /**
     * @see AbstractDalMonitor#getScreenMapper()
     */
    @Override
    public final ScreenMapper getScreenMapper() {
        // A fresh mapper on each call, so the backlight value one mapper saves is never seen by
        // another.
        return new SMD21500ScreenMapper(this);
    }

    /**
     * @see AbstractDalMonitor#getExpectedTypes()
     */
    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.SMD21500};
    }

    /**
     * @see AbstractDalMonitor#getRegisterItemGroups()
     */
    @Override
    protected final List<RegisterItemGroup> getRegisterItemGroups() {
        List<RegisterItemGroup> list = new ArrayList<RegisterItemGroup>();
        // The front sensor and screen mapper lookups depend on the three registers this group adds
        // on top of the base DAL set.
        list.add(new SMD21500RegisterItemGroup());
        return list;
    }
}
