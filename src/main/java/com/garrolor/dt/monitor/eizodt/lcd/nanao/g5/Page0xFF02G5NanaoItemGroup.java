/*
 * Builds the G5 monitor's ten page-0xFF02 registers, three number registers and seven byte-array
 * registers. All of them come from the inherited helpers, each with its offset on this page.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractPage0xFF02NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.ArrayList;
import java.util.Collection;

/**
 * NanaoG5Lcd adds this group after the shared Nanao groups and the 0xFF01 G5 group.
 */
public class Page0xFF02G5NanaoItemGroup extends AbstractPage0xFF02NanaoItemGroup {

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.api.RegisterItemGroup#getRegisters(com.garrolor.dt
     * .monitor.api.Monitor)
     */
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {

        // Any monitor that is not a NanaoLcd is refused, because the helpers take a NanaoLcd.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);

        final NanaoLcd nanaoLcd = (NanaoLcd) monitor;

        // A new list is built on each call, in the order the adds appear.
        final Collection<Register<?>> registers = new ArrayList<Register<?>>();

        // 0xFF02 Register Page

        // 06
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_FACTORY_MODE, 0x06, false));

        // 0x0D
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_GAMMA_LUT_BYPASS_SETTING, 0x0D, false));

        // 0x2E
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_REPLACE_BACKLIGHT, 0x2E,
                                              false));

        // 0x48
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_GAMMA_TC_PARAM, 0x48, false));

        // 0x82
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_REAR_GAMMA_TABLE_PAGE, 0x82,
                                           false));

        // 0x83
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_REAR_GAMMA_TABLE_DATA, 0x83,
                                              false));


        // 0xC2
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_FILE_SELECT, 0xC2, false));

        // 0xC3
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_FILE_PROPERTY, 0xC3, false));

        // 0xC4
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_FILE_DATA, 0xC4, false));

        // 0xC7
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_FILE_DATA512, 0xC7, false));

        // Unlike the 0xFF01 group, no register here gets a listener or custom properties.
        return registers;
    }

}
