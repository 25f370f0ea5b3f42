/*
 * Works as a generic DAL monitor whose main job is to identify the attached panel. detect reads
 * the LCD_ID register, turns it into a panel type, and returns a new SMD2130xSetting or
 * SMD21500Setting that carries this device's comm setting, from which the matching concrete
 * monitor can be built. All other overrides give fixed answers: unknown backlight technology, a
 * disabled screen mapper, and null for the front sensor, backlight, luminance correction handler
 * and LUT handler. getExpectedTypes lists both panel types, and isReplacementFor answers true for
 * every AbstractDalMonitor class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.dummy;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DALRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2130x.SMD2130xSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x.SMD21500Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Dummy implementation of a {@link AbstractDalMonitor}.
 *
 * @see CommDevice
 * @see Monitor
 * @see AbstractDalMonitor
 *
 */
public class DummyDal extends AbstractDalMonitor implements DummyCommDevice {

    /**
     * Constructor.
     *
     * @param commDeviceSetting Associated comm device setting.
     */
    public DummyDal(AbstractDalMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * @see AbstractDalMonitor#detect()
     */
    @Override
    public final CommDeviceSetting detect() throws ResourceException {
        // Takes the number held by the LCD_ID register as a long and hands it to fromId, which
        // maps it to a panel type.
        long currentId = this.getNumberRegister(RegisterIdent.LCD_ID).getValue().longValue();
        EizoDtSingleModeLcdType type = EizoDtSingleModeLcdType.fromId(currentId);
        CommDeviceSetting setting;
        switch (type) {
            case SMD2130x:
                setting = new SMD2130xSetting();
                break;
            case SMD21500:
                setting = new SMD21500Setting();
                break;
            // Any type other than SMD2130x or SMD21500 ends here, and detection fails with a
            // ResourceException that names the type.
            default:
                throw new ResourceException(String.format("Unknown type for DAL: %s", type));
        }
        // The new setting reuses this device's comm setting, so the concrete monitor built from it
        // is configured with the same communication setting this dummy used.
        setting.setCommSetting(this.getCommSetting());
        return setting;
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
        return "Dummy DAL";
    }

    /**
     * @see AbstractDalMonitor#getFrontSensor()
     */
    @Override
    public final FrontSensor getFrontSensor() throws ResourceException {
        return null;
    }

    /**
     * @see AbstractDalMonitor#getScreenMapper()
     */
    @Override
    public final ScreenMapper getScreenMapper() {
        // Still returns a DisabledScreenMapper rather than null, so callers get a usable mapper
        // after the warning.
        LogHelper.warn(this, "Dummy devices should not be mapped!");
        return new DisabledScreenMapper(this);
    }

    /**
     * @see AbstractDalMonitor#isReplacementFor(Class)
     */
    @Override
    public final boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceClass) {
        // True for AbstractDalMonitor itself and for any subclass, including SMD2130x, SMD21500
        // and this class.
        return AbstractDalMonitor.class.isAssignableFrom(commDeviceClass);
    }

    /**
     * @see AbstractDalMonitor#getExpectedTypes()
     */
    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        // Matches the two types that detect can turn into a setting.
        return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.SMD2130x, EizoDtSingleModeLcdType.SMD21500};
    }

    /**
     * @see AbstractDalMonitor#getRegisterItemGroups()
     */
    @Override
    protected final List<RegisterItemGroup> getRegisterItemGroups() {
        List<RegisterItemGroup> list = new ArrayList<RegisterItemGroup>();
        // Only the base DAL register group; the front sensor registers that
        // SMD21500RegisterItemGroup adds are not available here.
        list.add(new DALRegisterItemGroup());
        return list;
    }

    /**
     * Null, so callers must check the result before using a backlight.
     */
    @Override
    public Backlight getBacklight() {
        return null;
    }

    @Override
    public LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        return null;
    }

    @Override
    public LutHandler getLutHandler() {
        return null;
    }
}
