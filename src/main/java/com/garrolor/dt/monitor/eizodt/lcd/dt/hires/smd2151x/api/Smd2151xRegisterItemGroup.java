/*
 * Builds the register list for Smd2151x LCDs. The monitor is checked to be a HiresLCD, five number
 * registers are created for it through the inherited createNumberRegister, and they are returned
 * in a new list.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Register item group for all Smd2151x LCDs.
 * 
 */
public final class Smd2151xRegisterItemGroup extends AbstractHiresRegisterItemGroup {
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // The cast on the next line relies on this check passing.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);
        HiresLCD hiresLCD = (HiresLCD) monitor;
        
        // A new list is built on each call, so no list is shared between calls.
        Collection<Register<?>> registers = new ArrayList<Register<?>>();
        // The two front sensor window registers pass true as the last argument and the three below
        // pass false. The returned collection keeps this order of additions.
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH, 15, true));
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.FRONT_SENSOR_WINDOW_RGB, 16, true));
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.FRONT_SENSOR_VALUE, 18, false));
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.FRONT_SENSOR_VALUE_LOW, 63, false));
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.FRONT_SENSOR_SENSITIVITY, 61, false));
        
        return registers;
    }

}
