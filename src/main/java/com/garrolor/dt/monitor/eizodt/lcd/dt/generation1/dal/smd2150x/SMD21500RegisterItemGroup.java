/*
 * Extends the base DAL register set with the three front sensor registers that SMD21500 looks up
 * for its front sensor and screen mapper.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DALRegisterItemGroup;

import java.util.Collection;
import java.util.HashSet;

/**
 * A register item group for the SMD21500.
 *
 */
public final class SMD21500RegisterItemGroup extends DALRegisterItemGroup {

    /**
     * @see DALRegisterItemGroup#getRegisters(Monitor)
     */
    @Override
    public Collection<Register<?>> getRegisters(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();
        // Starts with every base DAL register. Because the collection is a HashSet, a register
        // equal to one already present, by Register's equality, is kept only once.
        registers.addAll(super.getRegisters(monitor));
        
        // Each register is built by createNumberRegister with the arguments shown. The identifiers
        // are exactly the ones SMD21500.getFrontSensor and SMD21500ScreenMapper fetch.
        registers.add(createNumberRegister(monitor, RegisterIdent.FRONT_SENSOR_VALUE, 0x12L, 2, false,
                false, 0xFFFFL));
        registers.add(createNumberRegister(monitor, RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH, 0x0FL, 1, true,
                true, 0xFL));
        registers.add(createNumberRegister(monitor, RegisterIdent.FRONT_SENSOR_WINDOW_RGB, 0x10L, 3, true,
                true, 0xFFFFFFL));

        return registers;
    }

}
