/*
 * Concrete DAL monitor for the SMD2130x panel type, built from an SMD2130xSetting such as the one
 * DummyDal.detect returns. It offers no device-specific features: the backlight technology is
 * unknown, there is no front sensor, and screen mapping is disabled. It expects only the SMD2130x
 * type and registers only the plain DALRegisterItemGroup, so only the base DAL registers are
 * available.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2130x;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DALRegisterItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for EIZO monitors using the DAL interface.
 *
 */
public class SMD2130x extends AbstractDalMonitor {

    /**
     * Constructor.
     *
     * @param commDeviceSetting Configuration object to configure this monitor.
     */
    public SMD2130x(SMD2130xSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * @see AbstractDalMonitor#getBacklightTechnology()
     */
    @Override
    public final BacklightTechnology getBacklightTechnology() {
        return BacklightTechnology.UNKNOWN;
    }

    /**
     * @see AbstractDalMonitor#getDeviceType()
     */
    @Override
    public final String getDeviceType() {
        return "SMD2130x";
    }

    /**
     * @see AbstractDalMonitor#getFrontSensor()
     */
    @Override
    public final FrontSensor getFrontSensor() throws ResourceException {
        // Returns null on every call, so callers must handle a missing sensor; SMD21500 builds a
        // real one from its registers instead.
        return null;
    }

    /**
     * @see AbstractDalMonitor#getScreenMapper()
     */
    @Override
    public final ScreenMapper getScreenMapper() {
        // A new DisabledScreenMapper on each call; unlike DummyDal, no warning is logged.
        return new DisabledScreenMapper(this);
    }

    /**
     * @see AbstractDalMonitor#getExpectedTypes()
     */
    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        // Only SMD2130x is listed, while DummyDal accepts both panel types.
        return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.SMD2130x};
    }

    /**
     * @see AbstractDalMonitor#getRegisterItemGroups()
     */
    @Override
    protected final List<RegisterItemGroup> getRegisterItemGroups() {
        List<RegisterItemGroup> list = new ArrayList<RegisterItemGroup>();
        list.add(new DALRegisterItemGroup());
        return list;
    }
}
