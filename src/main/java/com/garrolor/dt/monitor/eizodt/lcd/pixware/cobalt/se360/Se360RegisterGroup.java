/*
 * Defines the SE360-specific registers on the Cobalt group base. Brightness and contrast sit at
 * parameter numbers 0x00 and 0x01 rather than SE161's 0x86 and 0x87. Registers for power-up
 * defaults, the splash screen and the logo time are added on top, with no video source, ADC or
 * RS232 factory registers. The keypad event mapping and the three area offsets are also set here.
 * Hash sets hold the results, so their order is not kept.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractCobaltRegisterGroup;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Se360RegisterGroup extends AbstractCobaltRegisterGroup {
    
    @Override
    protected final Collection<Register<?>> createAdditionalRegisters(final Monitor monitor) {
        
        final Collection<Register<?>> result = new HashSet<>();
        
        result.add(createParameterNumberRegister(monitor, 0x00, RegisterIdent.BRIGHTNESS));
        result.add(createParameterNumberRegister(monitor, 0x01, RegisterIdent.CONTRAST));
        // These power-up, splash and logo registers use the same parameter-register helper, each
        // at its own parameter number.
        result.add(createParameterNumberRegister(monitor, 0x5F, RegisterIdent.LUMINANCE_POWER_UP_DEFAULT_ENABLED));
        result.add(createParameterNumberRegister(monitor, 0x60, RegisterIdent.LUMINANCE_POWER_UP_DEFAULT_VALUE));
        result.add(createParameterNumberRegister(monitor, 0x62, RegisterIdent.POWER_UP_DEFAULT_ENABLED));
        result.add(createParameterNumberRegister(monitor, 0x63, RegisterIdent.SHOW_SPLASH_SCREEN));
        result.add(createParameterNumberRegister(monitor, 0x64, RegisterIdent.SPLASH_SCREEN_MANUALLY));
        result.add(createParameterNumberRegister(monitor, 0x6C, RegisterIdent.LOGO_ON_TIME));
        
        return result;
    }

    @Override
    protected final Collection<Register<?>> createEventRegisters(final Monitor monitor) {
        
        final Set<Register<?>> result = new HashSet<>();

        // Keypads 0 to 3 map to 1, 4, 5 and 3, which differs from SE161's 3, 4, 5 and 1, so these
        // numbers are set per model.
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD0_EVENT, 1));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD1_EVENT, 4));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD2_EVENT, 5));
        result.add(createEventRegister(monitor, RegisterIdent.KEYPAD3_EVENT, 3));

        return result;

    }
    
    @Override
    protected final int getCalibrationDataOffset() {
        // All three offsets match those in SE161RegisterGroup.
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
