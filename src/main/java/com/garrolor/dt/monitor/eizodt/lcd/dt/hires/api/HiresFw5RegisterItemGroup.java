/*
 * Supplies one number register, constant backlight brightness minutes at number 80, built through
 * the inherited helper once the monitor has been checked to be a HiresLCD.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

public class HiresFw5RegisterItemGroup extends AbstractHiresRegisterItemGroup {
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        Verify.instanceOf("monitor", monitor, HiresLCD.class);
        final HiresLCD hiresLCD = (HiresLCD) monitor;
        final Collection<Register<?>> registers = new ArrayList<>();

        registers.add(createNumberRegister(hiresLCD, RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES, 80, false));

        return registers;
    }
}
