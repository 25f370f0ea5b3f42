/*
 * Defines the SE161-specific registers on the Cobalt group base. Brightness and contrast map to
 * parameter numbers 0x86 and 0x87, and the video source, ADC and RS232 registers come from the
 * parameter-based factory. Four keypad event registers are added, and the offsets of the
 * calibration, general-purpose and LUT identifier areas are fixed here. Registers are gathered in
 * hash sets, so order is not kept and equal registers collapse into one.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractCobaltRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltParameterBasedRegisterFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SE161RegisterGroup extends AbstractCobaltRegisterGroup {

    @Override
    protected final Collection<Register<?>> createAdditionalRegisters(final Monitor monitor) {
        
        final Collection<Register<?>> result = new HashSet<>();
        
        result.add(createParameterNumberRegister(monitor, 0x86, RegisterIdent.BRIGHTNESS));
        result.add(createParameterNumberRegister(monitor, 0x87, RegisterIdent.CONTRAST));
        
        // A new factory is made on each call; its three register sets are merged into the same set
        // as the two parameter registers.
        final CobaltParameterBasedRegisterFactory cobaltRegisterFactory = new CobaltParameterBasedRegisterFactory();

        result.addAll(cobaltRegisterFactory.createVideoSourceRegisters(monitor));
        result.addAll(cobaltRegisterFactory.createAdcRegisters(monitor));
        result.addAll(cobaltRegisterFactory.createRs232Registers(monitor));
        
        return result;
    }

    @Override
    protected final Collection<Register<?>> createEventRegisters(final Monitor monitor) {
        
        final Set<Register<?>> result = new HashSet<>();

        // The numbers do not follow the keypad index: keypads 0 to 3 map to 3, 4, 5 and 1, while
        // SE360 uses 1, 4, 5 and 3.
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD0_EVENT, 3));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD1_EVENT, 4));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD2_EVENT, 5));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD3_EVENT, 1));

        return result;

    }
    
    @Override
    protected final int getCalibrationDataOffset() {
        // Same value that SE161 returns from its own getCalibrationDataOffset.
        return 0x2800;
    }

    @Override
    protected final int getGeneralPurposeOffset() {
        return 0x2000;
    }
    
    @Override
    protected final int getLutIdentifierOffset() {
        return 0x1F00;
    }
}
