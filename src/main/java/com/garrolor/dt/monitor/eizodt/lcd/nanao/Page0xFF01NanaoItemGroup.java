/*
 * Builds the register list for page 0xFF01 of a Nanao LCD. Nearly every entry comes from the
 * inherited number or byte-array factories, keyed by a RegisterIdent and an address. The exception
 * is the gamma model tag at 0xDC, built directly with page 0xFF01 and NanaoProtocol given
 * explicitly. The monitor must be a NanaoLcd. A new list is built on each call, so registers are
 * not shared between calls and none of them is probed here.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * NANAOグループに属するPage:B0HE=0xFF01に所属するレジスタのリストを生成するクラス.
 */
public class Page0xFF01NanaoItemGroup extends AbstractPage0xFF01NanaoItemGroup {

    /**
     * コンストラクタ.
     */
    public Page0xFF01NanaoItemGroup() {
        super();
    }

    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // A monitor of any other type fails verification before a register is created.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        NanaoLcd nanaoMonitor = (NanaoLcd) monitor;

        // Entries keep insertion order and are grouped by the inline headings rather than sorted
        // by address, so 0x9D, 0xDB and 0xDC come before 0x0A.
        Collection<Register<?>> registers = new ArrayList<>();
        //register3, 0xFF01
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.LUMINANCE_CORRECTION_CONTROL, 0x9D, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_IDENTIFY_G5_R1, 0xDB, false));
        // The only register here of its own type, NanaoGammaModelTagRegister. It is built with the
        // same pair of true flags used for directly built byte registers elsewhere, and with page
        // 0xFF01 written out.
        registers.add(new NanaoGammaModelTagRegister(new NanaoRegisterProperties(0xFF01, 0xDC,
                true, true,
                nanaoMonitor.getCommProtocol(NanaoProtocol.class), false),
                RegisterIdent.NANAO_IDENTIFY_G5_R2));
        //Power Status
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_DIMMER_OUT, 0x0A, false));
    
        // Addresses 0x31 to 0xC0 below rise in order within the MicomInformation group.
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_MONITOR_SETTING_DIRECTION, 0x31, false));
        //MicomInformation
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_SIGNAL_SELECTION, 0x3B, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_SHARPNESS, 0x3F, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_DISPLAY_MODE_SELECT, 0x40, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_DISPLAY_CONTROL_SELECT, 0x41, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.OSD_LOCK, 0x44, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_ALL_KEY_LOCK, 0x45, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_GAMMA_STEP, 0x46, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_PORT_SELECTION, 0x48, false));
        // Front gamma save at 0x4E is the write-side companion of the gamma step at 0x46 only by
        // name; each is a plain number register.
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_FRONT_GAMMA_SAVE, 0x4E, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_INPUT_AUTO, 0x53, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_POWER_SAVE, 0x54, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_SECONDLY_POWER_OFF_TIME, 0x6D, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_POWER_SAVE_TIME, 0x6E, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_KEY_CLICK_COUNT, 0x6F, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_USB_SELECTION, 0x73, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_SIGNAL_SELECT_SUPPORT, 0x76, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_HYBRID_GAMMA_PXL, 0x77, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_SENSOR_SN, 0x9B, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_CURRENT_EACH_SAVE, 0xA0, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_CALPG, 0xA3, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_RESULT_OF_THE_COMMAND, 0xC0, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_COLOR_SETTING_FOR_PINP_PBYP, 0xFB, false));
        // From here on, addresses exceed one byte, from 0x100 to 0x105, so the factory's address
        // parameter must accept values above 0xFF.
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_TARGET_MODE_SELECTION, 0x100, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_PICTURE_LAYOUT_PROPERTY, 0x102, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_OUTPUT_SEGMENT_ID, 0x103, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_OUTPUT_SEGMENT_CONSTANT_PROPERTY, 0x104, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY, 0x105, false));
        // The caller receives a mutable ArrayList and may add to it or reorder it without
        // affecting later calls.
        return registers;
    }
}
