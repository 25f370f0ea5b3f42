/*
 * Builds the register list for page 0xFF00 of a Nanao LCD, mostly through the inherited number and
 * byte-array factories, plus a few registers built directly with an explicit page and protocol.
 * Some data can be reached two ways. For those, every candidate is built, and a getValidRegister
 * overload keeps the one the connected monitor answers. The choice is between a USB-page register
 * and a page-0xFF30 register over NanaoBiosFreezeProtocol, or the first available of four LUT
 * selector addresses. Because selection calls isAvailable, building this list may query the
 * monitor. The LUT selection register also gets the monitor's change listener attached.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.usb.AbstractUsbSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * NANAOグループに属するPage:B0HE=0xFF00に所属するレジスタのリストを生成するクラス.
 */
public class Page0xFF00NanaoItemGroup extends AbstractPage0xFF00NanaoItemGroup {

    /**
     * コンストラクタ.
     */
    public Page0xFF00NanaoItemGroup() {
        // Only calls super(); every register is created later, in getRegisters.
        super();
    }

    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // Rejects any monitor that is not a NanaoLcd before a candidate register is built or
        // probed.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        NanaoLcd nanaoMonitor = (NanaoLcd) monitor; 

        Collection<Register<?>> registers = new ArrayList<>();
        //register5, 0xFF00
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_COLOR_THEMPERATURE, 0x07, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_VITUALKEY, 0x0F, false));
        // Four LUT_SELECTOR candidates at 0x15, 0x7B, 0xFA and 0xF3; only one of them ends up in
        // the returned list.
        NumberRegister nanaoLutSelectRegister2A = createNumberRegister(nanaoMonitor, RegisterIdent.LUT_SELECTOR, 0x15, false);
        NumberRegister nanaoLutSelectRegister14 = createNumberRegister(nanaoMonitor, RegisterIdent.LUT_SELECTOR, 0x7B, false);
        NumberRegister nanaoLutSelectRegister2C = createNumberRegister(nanaoMonitor, RegisterIdent.LUT_SELECTOR, 0xFA, false);
        NumberRegister nanaoFSCMSelectRegister = createNumberRegister(nanaoMonitor, RegisterIdent.LUT_SELECTOR, 0xF3, false);
        // List order sets the probe priority: 0x15, then 0xFA, then 0xF3, and 0x7B last. This
        // differs from the order the candidates were created in.
        List<NumberRegister> lutSelectRegisterList = new ArrayList<>();
        lutSelectRegisterList.add(nanaoLutSelectRegister2A);
        lutSelectRegisterList.add(nanaoLutSelectRegister2C);
        lutSelectRegisterList.add(nanaoFSCMSelectRegister);
        lutSelectRegisterList.add(nanaoLutSelectRegister14);
        // Adds the first candidate that reports available. If none does, or every probe throws,
        // the 0x15 register is added.
        registers.add(getValidRegister(monitor, lutSelectRegisterList));
        // USB variant of serial number and type, at page 0xFF00 address 0x35 over NanaoProtocol;
        // its page-0xFF30 counterpart at 0x08 uses the BIOS-freeze protocol.
        NanaoSerialNumberAndTypeRegister ssntusb = new NanaoSerialNumberAndTypeRegister(new NanaoRegisterProperties(0xFF00, 0x35,
                nanaoMonitor.getCommProtocol(NanaoProtocol.class), false), RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
        //register0, 0xFF30(bios)
        NanaoSerialNumberAndTypeRegister ssntbios = new NanaoSerialNumberAndTypeRegister(new NanaoRegisterProperties(0xFF30, 0x08,
                nanaoMonitor.getCommProtocol(NanaoBiosFreezeProtocol.class), false), RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
        // With a USB setting, the USB variant is kept when it is available, and otherwise the
        // page-0xFF30 variant. Any other setting always keeps the USB variant.
        registers.add(getValidRegister(monitor, ssntusb, ssntbios));
        // Built directly instead of through a factory, so the monitor's byte order can be passed
        // to the register. Its page comes from this group's getUspage rather than a literal.
        registers.add(new NanaoWorkingHoursRegister(new NanaoRegisterProperties(getUspage(), 0x37,
                true, true,
                monitor.getCommProtocol(NanaoProtocol.class), false),
                RegisterIdent.WORKING_HOURS, nanaoMonitor.isBigEndian()));
        // Table select and the table data register that follows sit at adjacent addresses 0x41 and
        // 0x42.
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_TABLESELECT, 0x41, false));
        // Table data is a raw byte register built directly, at page 0xFF00 address 0x42, with the
        // same pair of true flags as working hours.
        registers.add(new DefaultByteRegister(new NanaoRegisterProperties(0xFF00, 0x42, true, true,
                monitor.getCommProtocol(NanaoProtocol.class), false),
                RegisterIdent.NANAO_TABLEDATA));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_CALIBRATION_START_STOP, 0x4A, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_BACKLIGHT_OFF, 0x4B, false));
        // Self-diagnosis uses its own register type, NanaoSelfDiagnosisRegister, at 0xFF00/0x4E
        // over NanaoProtocol.
        registers.add(new NanaoSelfDiagnosisRegister(new NanaoRegisterProperties(0xFF00, 0x4E,
                nanaoMonitor.getCommProtocol(NanaoProtocol.class), false), RegisterIdent.NANAO_SELFDIAGNOSIS));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_TARGET_SELECT, 0x4F, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_GUESSED_HORIZONTAL_RESOLUTION, 0xCA, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_GUESSED_VERTICAL_RESOLUTION, 0xCB, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.BACKLIGHT_SENSOR_VALUE, 0xC4, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.FIRMWARE_VERSION, 0xD2, false));
        // Monitor profile, like serial number and type, has a USB-page variant at 0xCE and a
        // page-0xFF30 variant at 0x09 over the BIOS-freeze protocol.
        DefaultByteRegister monDataUSB = createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_MONITOR_PROFILE, 0xCE, false);
        DefaultByteRegister monDataBios = new DefaultByteRegister(new NanaoRegisterProperties(0xFF30, 0x09, 
                true, true, 
                monitor.getCommProtocol(NanaoBiosFreezeProtocol.class), false),
                RegisterIdent.NANAO_MONITOR_PROFILE);
        // Only one of the two profile registers is added, chosen by the same USB-setting and
        // availability rule as serial number and type.
        registers.add(getValidRegister(monitor, monDataUSB, monDataBios));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_SAVE_CALIBRATION, 0xE1, false));
        //MicomFunction Table
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_AUTO_SIZING, 0x10, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_PINP_SETTING, 0x25, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_MICON_ADDR, 0x32, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_MICON_DATA, 0x33, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_MICON_DATA128, 0x34, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.ASSET_NUMBER, 0x36, false));
        //Table for Lcd
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_SELF_COLOR_CORRECT, 0x4D, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_BRIGHTNESS_PARAMETERS, 0x77, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_BRIGHTNESS_BALANCE, 0x78, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_OUTPUT_CHARACTERISTIC, 0x79, false));
        // Address 0x7B is also one of the LUT_SELECTOR candidates above. This separate register
        // carries the NANAO_LUT_SELECT ident and is always added.
        NumberRegister lutSelectionRegister = createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_LUT_SELECT, 0x7B, false);
        // The listener is attached before the register is handed out, so the monitor's LUT
        // selection listener is registered on this register from the start.
        lutSelectionRegister.addRegisterValueChangedListener(nanaoMonitor.getLutSelectionChangedListener());
        registers.add(lutSelectionRegister);
        //Table for MICON
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_POWER_SELECT, 0xB8, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_EXTERNAL_DIMMER, 0xB9, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_OSD_LANGUAGE, 0xBC, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_POWER_EMERGENCY, 0xC5, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_INPUT_SIGNAL_MODE, 0xC9, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_POWER_LED, 0xD3, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_EIZO_LOGO, 0xD4, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_FIRMWARE_VERSION, 0xD8, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_DC5VOUTPUT, 0xD9, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_QUICK_IMAGE_CHECKER_CAPTURE, 0xDE, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_QUICK_IMAGE_CHECKER_DISPLAY, 0xDF, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_MONITOR_UDI, 0xE5, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_FLAT_MODE_PROFILE, 0xF1, false));
        registers.add(createNumberRegister(nanaoMonitor, RegisterIdent.NANAO_FLAT_FLAVOR, 0xF2, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_FLAT_MODE_SKIP, 0xF4, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_FLAT_IIS_MODE, 0xF5, false));
        registers.add(createByteArrayRegister(nanaoMonitor, RegisterIdent.NANAO_FCMODE_OF_COLOR_ROUTE, 0xF6, false));
        return registers;
    }

    /**
     * 2つの同じ情報を扱うレジスタの内、実機で動作するほうを選定する。
     * @param <T> Register<T>のT
     * @param monitor モニター
     * @param firstRegister 1つ目のレジスタ
     * @param secondRegister 2つ目のレジスタ
     * @return 有効値のレジスタ
     */
    private final <T> Register<T> getValidRegister(Monitor monitor, Register<T> firstRegister, Register<T> secondRegister) {
        // Pair overload: it probes only when the monitor's setting is a USB setting, and falls
        // back to the first register otherwise.
        try {
            // A setting that is not a USB setting returns the first register without probing.
            if (!(monitor.getCommSetting() instanceof AbstractUsbSetting)) {
                return firstRegister;
            } else {
                // The first register wins when isAvailable reports true; otherwise the second is
                // returned without being probed.
                return (firstRegister.isAvailable()) ? firstRegister : secondRegister;
            }
        } catch (Exception ex) {
            // Any exception from getCommSetting or isAvailable is printed to standard error with
            // the first register's name, and the first register is returned.
            System.err.println("Maybe a monitor doesn't connect..." + firstRegister.getName());
            return firstRegister;
        } 
    }
    /**
     * 同種のレジスタが複数あるときに、最初に使用可能となるレジスタを取得する.
     *
     * @param monitor モニター
     * @param registerList 選択候補となるレジスタのリスト（リストの先頭が最優先）
     * @return 取得したレジスタ
     */
    private final NumberRegister getValidRegister(Monitor monitor, List<NumberRegister> registerList) {
        // List overload: it probes whatever the setting type is. Candidates are tried in list
        // order; one that throws is logged, and the loop moves on to the next.
        for (NumberRegister register : registerList) {
            try {
                if (!register.isAvailable()) {
                    continue;
                }

                return register;
            } catch (Exception ex) {
                System.err.println("Maybe a monitor doesn't connect..." + register.getName());
            }
        }
        // If no candidate is available, the head of the list is returned. An empty list would make
        // get(0) throw IndexOutOfBoundsException.
        return registerList.get(0);
    }
}
