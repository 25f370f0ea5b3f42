/*
 * Builds the G5 monitor's register list for page 0xFF01, plus one page-0xFF10 temperature register
 * and the USB report descriptor register. Most entries come from the inherited number and
 * byte-array helpers, each with its offset on this page. A few are built with explicit
 * NanaoRegisterProperties: the temperature sensor at 0x55, the gamma model tag at 0xDC, the byte
 * register at 0x70 and the descriptor register. The calibration mode number register at 0xDB gets
 * the monitor's change listener, and together with 0xDC it backs the gamma model tag methods of
 * NanaoG5LutIdentifierAdapter.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractPage0xFF01NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoGammaModelTagRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoRegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoTemperatureRegister;

import java.util.ArrayList;
import java.util.Collection;

/**
 * NanaoG5Lcd adds this group to its item groups next to the shared 0xFF03, 0xFF10 and 0xFF14
 * groups.
 */
public class Page0xFF01G5NanaoItemGroup extends AbstractPage0xFF01NanaoItemGroup {

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.api.RegisterItemGroup#getRegisters(com.garrolor.dt
     * .monitor.api.Monitor)
     */
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {

        // The registers need NanaoLcd-specific calls such as getCommProtocol and isBigEndian, so
        // any other monitor type is refused before the cast.
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);

        final NanaoLcd nanaoLcd = (NanaoLcd) monitor;
        // A new list is built on each call. Entries keep the order of the adds below, which is not
        // sorted by offset: 0x70, 0x09 and 0x37, for example, follow 0xDF.
        final Collection<Register<?>> registers = new ArrayList<Register<?>>();

        // 0xFF01 Register Page

        // 0x50
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_CURRENT_CHROMATICITY, 0x50,
                                              false));

        // 0x51
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_CHROMATICITY_ROLL_BACK,
                                           0x51, false));

        // 0x52
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_COLOR_DISABLE, 0x52, false));

        // 0x55
        registers.add(new NanaoTemperatureRegister(
                                                   new NanaoRegisterProperties(0xFF01, 0x55, true,
                                                                               true,
                                                                               nanaoLcd.getCommProtocol(NanaoProtocol.class),
                                                                               false),
                                                   RegisterIdent.TEMPERATURE_SENSOR_VALUE,
                                                   nanaoLcd.isBigEndian()));

        // 0x56
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_SUB_PIXEL_DRIVE_SETTING, 0x56,
                                           false));

        // 0x60
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_SIGNAL_INFORMATION, 0x60,
                                              false));

        // 0x61
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.PIXEL_ANALYSER_CTRL, 0x61,
                                              false));

        // 0xA1
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_EACH_RESET, 0xA1, false));

        // 0xDB
        NumberRegister calibrationModeNumberReg = super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER, 0xDB,
                                           false);
        // The listener is attached before the register is added to the list, so it is in place
        // before the register is handed out. NanaoG5LutIdentifierAdapter writes this register
        // before each tag read or write.
        calibrationModeNumberReg.addRegisterValueChangedListener(nanaoLcd
                                                                 .getCalibrationModeNumberChangedListener());
        registers.add(calibrationModeNumberReg);


        // 0xDC
        registers.add(new NanaoGammaModelTagRegister(
                                                     new NanaoRegisterProperties(0xFF01, 0xDC,
                                                                                 true, true,
                                                                                 nanaoLcd
                                                                                 .getCommProtocol(NanaoProtocol.class),
                                                                                 false),
                                                     RegisterIdent.NANAO_CALIBRATION_MODE_NAME));

        // 0xDD
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_LOCK_LUT, 0xDD, false));

        // 0xDF
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_COLOR_TEMP_DIRECT, 0xDF, false));

        // 0x70
        registers.add(new DefaultByteRegister(
                                              new NanaoRegisterProperties(0xFF10, 0x70, true, true,
                                                                          nanaoLcd.getCommProtocol(NanaoProtocol.class),
                                                                          false),
                                              RegisterIdent.NANAO_TEMPERATURE_SENSOR_VALUE));


        // 0x09
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_SUB_SCREEN_LUT_SELECTOR, 0x09,
                                           false));


        // 0x37
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_DDC, 0x37, false));

        // 0xA6
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_CALPG_FOR_INTEGRATED, 0xA6,
                                              false));

        // 0xC1
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_BL_LIGHTING_TIME, 0xC1, false));

        // 0xD1
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_INDEX_OF_MATRIX, 0xD1, false));

        // 0xD2
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_DATA_OF_MATRIX, 0xD2, false));

        // 0xD3
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_CAL_CONTROL, 0xD3, false));

        // 0xD7
        registers.add(super.createByteArrayRegister(nanaoLcd,
                                              RegisterIdent.NANAO_DATA_OF_MATRIX32, 0xD7,
                                              false));

        // 0xFD
        registers.add(super.createNumberRegister(nanaoLcd,
                                           RegisterIdent.NANAO_MONOCHROME_CONVERSION, 0xFD,
                                           false));

        // 0x01 is used with USB only
        // create register properties for the reading the USB report properties
        final UsbPortPeer.ReportProperties reportProperties = new UsbPortPeer.ReportProperties(true, //
                                                                 (byte) 0, //
                                                                 1L, //
                                                                 1L, //
                                                                 0);

        // Unlike the other entries, the page and offset here are both 1, and the properties carry
        // the report properties above. The register is bound to its own
        // NanaoReportDescriptorProtocol instead of the shared NanaoProtocol, so reads fetch the
        // descriptor, while prog and write only log a warning.
        final NanaoRegisterProperties usbRegisterProperties = new NanaoRegisterProperties(1,
                                                                                                               1,
                                                                                                               true,
                                                                                                               false,
                                                                                                               new NanaoReportDescriptorProtocol(nanaoLcd),
                                                                                                               false,
                                                                                                               reportProperties);
        // NanaoG5Lcd reads this register by its ident in its constructor unless the connection is
        // a NanaoUsbSetting. It stores null if the read fails, the cast fails or the descriptor is
        // invalid.
        registers.add(new NanaoUsbDescriptorRegister(usbRegisterProperties, RegisterIdent.NANAO_USB_REPORT_DESCRIPTOR));

        // The returned list always holds 23 registers, none of them conditional on the connection
        // type.
        return registers;
    }

}
