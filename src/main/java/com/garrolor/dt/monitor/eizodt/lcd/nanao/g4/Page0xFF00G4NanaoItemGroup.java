/*
 * Builds the G4 registers for page 0xFF00: a flags register at 0x09, a byte-array register at
 * 0x3F, and four chromaticity registers for red, green, blue and white. Every call creates fresh
 * register objects bound to the monitor's comm protocol, so no register instance is shared between
 * calls.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g4;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractPage0xFF00NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoChromaticityRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoFlagsRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoRegisterProperties;

import java.util.ArrayList;
import java.util.Collection;

public class Page0xFF00G4NanaoItemGroup extends AbstractPage0xFF00NanaoItemGroup {

    @Override
    public final Collection<Register<?>> getRegisters(Monitor monitor) {
        // Verifies the monitor type before the cast below relies on it.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        final NanaoLcd nanaoLcd = (NanaoLcd) monitor;

        final Collection<Register<?>> registers = new ArrayList<>();

        // The flags register receives the monitor's endianness flag; the chromaticity registers
        // below are given none.
        registers.add(
                new NanaoFlagsRegister(
                    new NanaoRegisterProperties(
                            0xFF00, 0x09, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                    RegisterIdent.NANAO_FLAGS, nanaoLcd.isBigEndian()));
        // Built with the inherited helper, so its page comes from the base group rather than being
        // written out here.
        registers.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_DIRECTMATRIX, 0x3F, false));

        // The chromaticity addresses are consecutive: 0xAD for red, 0xAE for green, 0xAF for blue
        // and 0xB0 for white.
        registers.add(
                new NanaoChromaticityRegister(new NanaoRegisterProperties(
                        0xFF00, 0x00AD, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                    RegisterIdent.NANAO_CHROMATICITY_RED));
        registers.add(
                new NanaoChromaticityRegister(new NanaoRegisterProperties(
                        0xFF00, 0x00AE, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                    RegisterIdent.NANAO_CHROMATICITY_GREEN));
        registers.add(
                new NanaoChromaticityRegister(new NanaoRegisterProperties(
                        0xFF00, 0x00AF, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                    RegisterIdent.NANAO_CHROMATICITY_BLUE));
        registers.add(
                new NanaoChromaticityRegister(new NanaoRegisterProperties(
                        0xFF00, 0x00B0, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                    RegisterIdent.NANAO_CHROMATICITY_WHITE));

        return registers;
    }
}
