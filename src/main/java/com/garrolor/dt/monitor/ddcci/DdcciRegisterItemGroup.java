/*
 * Builds the fixed set of DDC/CI registers a monitor exposes: a two-byte backlight brightness
 * register on VCP code 16 and a capabilities register. Both register kinds wrap a
 * DdcciRegisterProperties bound to a protocol object that is fetched from the monitor by class.
 * That lookup must succeed for each protocol type before the registers can talk to the device.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

public class DdcciRegisterItemGroup extends AbstractRegisterItemGroup {

    @Override
    public Collection<Register<?>> getRegisters(Monitor monitor) throws ResourceException {
        Collection<Register<?>> registers = new ArrayList();
        // The null maximum makes DdcciRegisterProperties read the maximum from the monitor on the
        // first getMaxValue call.
        registers.add(createNumberRegister(monitor, RegisterIdent.BACKLIGHT_BRIGHTNESS, 16, 2, true, true, true, null));
        registers.add(createDdcciCapabilitiesRegister(monitor, RegisterIdent.DDCCI_CAPABILITY));
        return registers;
    }

    protected final NumberRegister createNumberRegister(Monitor monitor, RegisterIdent registerIdent, int vcpCode, int size, boolean cacheable, boolean readable, boolean writeable, Long maxValue) {

        return new DefaultNumberRegister(new DdcciRegisterProperties(monitor.<DdcciProtocol>getCommProtocol(DdcciProtocol.class), vcpCode, maxValue, (long) 0, size, true, true, true), registerIdent);
    }

    protected final DdcciCapabilitiesRegister createDdcciCapabilitiesRegister(Monitor monitor, RegisterIdent registerIdent) {
        int registerNumber = 0;
        // Because the capability properties are supplied up front, DdcciRegisterProperties does
        // not query them from the device for this register.
        CapabilityProperties capabilityProperties = new CapabilityProperties(true, registerNumber, 1L, 1L);
        final Long maxValue = (long) 1;
        final Long minValue = (long) 1;
        DdcciRegisterProperties properties
                = new DdcciRegisterProperties(monitor.<DdcciCapabilitiesProtocol>getCommProtocol(DdcciCapabilitiesProtocol.class),
                        registerNumber, maxValue, minValue, 0, false, true, false, capabilityProperties);
        return new DdcciCapabilitiesRegister(properties, registerIdent);

    }
}
