/*
 * Builds the register list for page 0x82 of a Nanao LCD. It holds two number registers from the
 * inherited factory: backlight brightness at 0x10 and the save-setting flag at 0xB0. getUspage
 * reports 0x82 as this group's page.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * NANAOグループに属するPage:B0HE=0x0082に所属するレジスタのリストを生成するクラス.
 */
public class Page0x0082NanaoItemGroup extends AbstractNanaoItemGroup {

    /**
     * コンストラクタ.
     */
    public Page0x0082NanaoItemGroup() {
        super();
    }

    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // Any Monitor that is not a NanaoLcd fails verification before a register is created.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        NanaoLcd nanaoMonitor = (NanaoLcd) monitor; 

        // A new list is built on each call, in the order written.
        Collection<Register<?>> registers = new ArrayList<>();
        // Backlight Brightness
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.BACKLIGHT_BRIGHTNESS, 0x10, false));
        // Save Setting For Old Monitor
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.SAVE_SETTING_FOR_OLD_MONITOR, 0xB0, false));
        return registers;
    }

    /**
     * 指定したページに該当するUSportを取得する.
     * @return uspage USport
     */
    @Override
    protected final int getUspage() {
        return 0x82;
    }
}
