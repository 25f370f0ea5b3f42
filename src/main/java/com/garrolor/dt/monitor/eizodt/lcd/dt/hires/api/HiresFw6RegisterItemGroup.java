/*
 * Builds a single asset number register for a hires LCD out of four string registers, numbered 98
 * to 101, and returns only that combined register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DefaultStringRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class HiresFw6RegisterItemGroup extends AbstractHiresRegisterItemGroup {
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // The check guards the cast on the next line, so the string register helper always gets a
        // HiresLCD.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);
        final HiresLCD hiresLCD = (HiresLCD) monitor;
        final Collection<Register<?>> registers = new ArrayList<>();

        // Asset number is not an atomic value.
        final List<DefaultStringRegister> assetNumberPartRegisters = new LinkedList<>();
        // The parts are added highest first, so list position 0 holds part 3 at number 98 and
        // position 3 holds part 0 at 101; reordering these lines changes the order handed to
        // CombinedStringRegister.
        assetNumberPartRegisters.add(createDefaultStringRegister(hiresLCD, RegisterIdent.ASSET_NUMBER_PART_3, 98));
        assetNumberPartRegisters.add(createDefaultStringRegister(hiresLCD, RegisterIdent.ASSET_NUMBER_PART_2, 99));
        assetNumberPartRegisters.add(createDefaultStringRegister(hiresLCD, RegisterIdent.ASSET_NUMBER_PART_1, 100));
        assetNumberPartRegisters.add(createDefaultStringRegister(hiresLCD, RegisterIdent.ASSET_NUMBER_PART_0, 101));
        // The four part registers are not added to the result themselves, so callers reach them
        // only through this combined register.
        registers.add(new CombinedStringRegister(RegisterIdent.ASSET_NUMBER, assetNumberPartRegisters));

        return registers;
    }
}
