/*
 * Builds the two number registers a HiRes monitor exposes for its desktop device, input signal and
 * rotation, passing 0x2B and 0x2C respectively to createNumberRegister.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Defines HiRes monitor's desktop device registers.
 */
public class HiresDesktopDeviceRegisterGroup extends AbstractHiresRegisterItemGroup {
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) throws ResourceException {
        // Rejects any monitor that is not a HiresLCD before the cast below.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);

        HiresLCD lcdMonitor = (HiresLCD)monitor;

        // A new collection is built on each call, so callers do not share one list.
        Collection<Register<?>> registers = new ArrayList<>();

        registers.add(createNumberRegister(lcdMonitor, RegisterIdent.INPUT_SIGNAL, 0x2B, false));
        registers.add(createNumberRegister(lcdMonitor, RegisterIdent.ROTATE, 0x2C, false));

        return registers;
    }
}
