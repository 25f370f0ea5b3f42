/*
 * Builds the pixel analyzer error registers for a HiresLCD monitor: six registers at addresses
 * 0x45 to 0x4A, split into an even-pixel and an odd-pixel triple of blue, green and red. A
 * LaDisPro monitor decides which triples are included, while any other monitor gets all six.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A group of pixel analyzer registers
 */
public class SingleInputPixelAnalyzerRegisterGroup extends AbstractHiresRegisterItemGroup {

    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // The cast to HiresLCD further down relies on this check.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);
        // Both flags start true, so only a LaDisPro monitor can leave out a triple.
        boolean evenError = true;
        boolean oddError = true;
        if (monitor instanceof LaDisPro) {
            evenError = ((LaDisPro) monitor).isRegisterEvenError();
            oddError = ((LaDisPro) monitor).isRegisterOddError();
        }
        final HiresLCD hiresLCD = (HiresLCD) monitor;
        final Collection<Register<?>> registers = new ArrayList<>();
        // Within each triple the addresses rise by one in blue, green, red order.
        if (evenError) {
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS, 0x45, false));
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_GREEN_ERRORS, 0x46, false));
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_RED_ERRORS, 0x47, false));
        }
        if (oddError) {
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS, 0x48, false));
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_GREEN_ERRORS, 0x49, false));
            registers.add(createNumberRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_RED_ERRORS, 0x4A, false));
        }
        // The collection is empty when a LaDisPro monitor reports neither flag.
        return registers;
    }

}
