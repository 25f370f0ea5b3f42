/*
 * Extends the hires LCD base with LaDis-specific error reporting. createErrorRegisterProvider
 * keeps every provider from the superclass and appends one RegisterErrorProvider, which turns bits
 * of the LADIS_ERROR_EVENTS bit register into monitor-wide error numbers. The screen mapper is
 * always a DisabledScreenMapper bound to this monitor, and active LUT reloading is always reported
 * as not disabled. doGetLaDisRegisterItemGroups hands subclasses a one-element list holding the
 * LaDis register group.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.ErrorRegisterProvider;
import com.garrolor.dt.monitor.api.MonitorErrorNumbers;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.RegisterErrorProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractLaDis extends AbstractHiresLCD implements LaDis {

    /**
     * Constructor.
     * 
     * @param commDeviceSetting
     *            The communication device setting.
     */
    public AbstractLaDis(final AbstractHiresSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ScreenMapper getScreenMapper() {
        // A new DisabledScreenMapper is built on every call; nothing is cached between calls.
        return new DisabledScreenMapper(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Collection<ErrorRegisterProvider> createErrorRegisterProvider() throws ResourceException {
        // Each entry maps one LaDis error event to the error number reported when that event is
        // flagged. An EnumMap iterates in enum declaration order, not in the order of the puts
        // below.
        final Map<LadisErrorEvents, Integer> ladisErrors = new EnumMap<LadisErrorEvents, Integer>(LadisErrorEvents.class);
        ladisErrors.put(LadisErrorEvents.POWER_SUPPLY_1_FAILED, MonitorErrorNumbers.ERR_POWERSUPPLY1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.POWER_SUPPLY_2_FAILED, MonitorErrorNumbers.ERR_POWERSUPPLY2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.OVERTEMPERATURE_1, MonitorErrorNumbers.ERR_OVERTEMPERATURE1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.OVERTEMPERATURE_2, MonitorErrorNumbers.ERR_OVERTEMPERATURE2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.BACKLIGHT_LOOP_1_FAILED, MonitorErrorNumbers.ERR_BACKLIGHTLOOP1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.BACKLIGHT_LOOP_2_FAILED, MonitorErrorNumbers.ERR_BACKLIGHTLOOP2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.REGULATION_MAX, MonitorErrorNumbers.ERR_REGULATIONMAX.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_1_FAILED, MonitorErrorNumbers.ERR_FAN1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_2_FAILED, MonitorErrorNumbers.ERR_FAN2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_3_FAILED, MonitorErrorNumbers.ERR_FAN3.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_4_FAILED, MonitorErrorNumbers.ERR_FAN4.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_5_FAILED, MonitorErrorNumbers.ERR_FAN5.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.FAN_CONTROL_FAILED, MonitorErrorNumbers.FAN_CONTROL_FAILED.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.DVI_1_SIGNAL_MISSING, MonitorErrorNumbers.ERR_MISSINGDVI1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.DVI_2_SIGNAL_MISSING, MonitorErrorNumbers.ERR_MISSINGDVI2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.DVI_1_INVALID_VIDEOSIGNAL, MonitorErrorNumbers.ERR_WRONGDVI1.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.DVI_2_INVALID_VIDEOSIGNAL, MonitorErrorNumbers.ERR_WRONGDVI2.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.BACKLIGHT_SENSOR_1_FAILED, MonitorErrorNumbers.BACKLIGHT_SENSOR_1_FAILED.getErrorNumber());
        ladisErrors.put(LadisErrorEvents.BACKLIGHT_SENSOR_2_FAILED, MonitorErrorNumbers.BACKLIGHT_SENSOR_2_FAILED.getErrorNumber());

        // The cast requires that the register stored under LADIS_ERROR_EVENTS is a BitRegister;
        // any other register type throws ClassCastException here.
        final BitRegister register = (BitRegister) getRegister(RegisterIdent.LADIS_ERROR_EVENTS);

        final Collection<ErrorRegisterProvider> ladisErrorProviders = new LinkedList<ErrorRegisterProvider>();
        // Superclass providers are added first, so they stay ahead of the LaDis provider in the
        // returned order.
        ladisErrorProviders.addAll(super.createErrorRegisterProvider());
        // The event mapping and the register feed one provider, together with a flag and a
        // one-element set holding ERR_NOWSD.
        ladisErrorProviders.add(new RegisterErrorProvider<LadisErrorEvents>(ladisErrors, register, false, Collections
                .singleton(MonitorErrorNumbers.ERR_NOWSD.getErrorNumber())));
        return ladisErrorProviders;
    }

    /**
     * Returns the LaDis {@link RegisterItemGroup}s.
     *
     * @return The {@link RegisterItemGroup}s.
     */
    protected final List<RegisterItemGroup> doGetLaDisRegisterItemGroups() {
        // A fresh mutable list is built on each call, so a caller that adds groups does not affect
        // later calls.
        final List<RegisterItemGroup> classList = new LinkedList<RegisterItemGroup>();
        classList.add(new LadisRegisterGroup());
        return classList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isActiveLutReloadingDisabled() {
        // Fixed to false, so active LUT reloading is never disabled for any LaDis subclass.
        return false;
    }
}
