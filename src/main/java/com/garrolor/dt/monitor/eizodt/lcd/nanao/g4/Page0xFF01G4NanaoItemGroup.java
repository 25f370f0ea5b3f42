/*
 * Builds the G4 registers for page 0xFF01: free storage, calibration mode number and name, LUT
 * lock data, temperature, and two further data registers. The LUT adapter writes the mode number
 * before it touches the name at 0x34, so those two registers work as a pair. The mode number
 * register also carries the monitor's change listener.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g4;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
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

public class Page0xFF01G4NanaoItemGroup extends AbstractPage0xFF01NanaoItemGroup {

    @Override
    public final Collection<Register<?>> getRegisters(Monitor monitor) {
        Verify.instanceOf("monitor", monitor, NanaoLcd.class);
        final NanaoLcd nanaoLcd = (NanaoLcd) monitor;

        final Collection<Register<?>> registers = new ArrayList<>();

        registers.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_FREE_STORAGE, 0x0B, false));

        NumberRegister calibrationModeNumber = createNumberRegister(nanaoLcd, RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER, 0x33, false);
        // Attaching the listener here means every user of this register, including the adapter's
        // slot-selection writes, goes through the monitor's listener.
        calibrationModeNumber.addRegisterValueChangedListener(nanaoLcd.getCalibrationModeNumberChangedListener());
        registers.add(calibrationModeNumber);

        // Built by hand rather than with a helper because the adapter looks this register up by
        // the NanaoGammaModelTagRegister class.
        NanaoGammaModelTagRegister calibrationModeNameRegister = new NanaoGammaModelTagRegister(
                new NanaoRegisterProperties(
                        0xFF01, 0x34, true, true,
                        nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                RegisterIdent.NANAO_CALIBRATION_MODE_NAME);

        registers.add(calibrationModeNameRegister);

        registers.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_LOCK_LUT, 0x39, false));
        // The temperature register at 0x3A also receives the monitor's endianness flag.
        registers.add(
                new NanaoTemperatureRegister(
                        new NanaoRegisterProperties(
                            0xFF01, 0x003A, true, true, nanaoLcd.getCommProtocol(NanaoProtocol.class), false),
                        RegisterIdent.TEMPERATURE_SENSOR_VALUE, nanaoLcd.isBigEndian()));
        // Data registers at 0x9C and 0x9E, created with the inherited helpers like the byte-array
        // registers at 0x0B and 0x39.
        registers.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_BUILT_IN_SWING_CORRELATION_DATA, 0x9C, false));
        registers.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_UNIFORMITY_DATA_SELECT, 0x9E, false));
        return registers;
    }
}
