/*
 * Builds the four display-calibration registers for page 0xFF02 of a Nanao LCD: FRC on/off, EDID
 * DDC write, gamma TC status and DUE TC status. All four are number registers from the inherited
 * factory. The monitor must be a NanaoLcd.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * NANAOグループに属するPage:B0HE=0xFF02に所属するレジスタのリストを生成するクラス.
 */
public class Page0xFF02NanaoItemGroup extends AbstractPage0xFF02NanaoItemGroup {

    /**
     * コンストラクタ.
     */
    public Page0xFF02NanaoItemGroup() {
        super();
    }

    /**
     * Unlike the sibling page groups, this override is not final, so a subclass can replace the
     * list.
     */
    @Override
    public Collection<Register<?>> getRegisters(final Monitor monitor) {
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        NanaoLcd nanaoLcd = (NanaoLcd) monitor;

        // Entries are listed in rising address order: 0x18, 0x37, 0x47, 0x49.
        Collection<Register<?>> registers = new ArrayList<>();
        //Display calibration(register4 0xFF02)
        registers.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_FRC_ONOFF, 0x18, false));
        registers.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_EDID_DDC_WRITE, 0x37, false));
        registers.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_GAMMA_TC_STATUS, 0x47, false));
        registers.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_DUE_TC_STATUS, 0x49, false));
        return registers;
    }

}
