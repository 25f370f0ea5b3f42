/*
 * Builds the registers through which a monitor's red, green and blue look-up tables are reached by
 * diagnostic memory access. Each color has its own block of addresses, eight apart: red at
 * 0xff680, green at 0xff688 and blue at 0xff690. Within a block, the address register sits at the
 * block start, the data word is two above it and the last-entry word is four above it. The data
 * word is registered twice: once as a Word-array register for writing and once as a read-only
 * number register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultWordArrayRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemWord;

import java.util.Collection;
import java.util.HashSet;

/**
 * Diese Klasse enthält die Registerdefinitionen für LUT Zugriff der Pixware Revision E Monitoren
 */
public class LutRegisterItemGroupRevE extends AbstractRegisterItemGroup {

    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // A new HashSet is built on each call, so the order of the registers carries no meaning
        // and every call returns new register objects.
        final Collection<Register<?>> registers = new HashSet<Register<?>>();
        // ADDRESS
        registers.add(this.createLutAddressRegister(monitor, RegisterIdent.LUT_RED_ADDRESS, 0xff680));
        registers.add(this.createLutAddressRegister(monitor, RegisterIdent.LUT_GREEN_ADDRESS, 0xff688));
        registers.add(this.createLutAddressRegister(monitor, RegisterIdent.LUT_BLUE_ADDRESS, 0xff690));
        // Data (Write / Read)
        registers.add(this.createLutWriteDataRegisterItem(monitor, RegisterIdent.LUT_RED_DATA_W, 0xff682));
        // Same memory address as the write register above. This view reads single words in the
        // range 0..1023 and cannot be written.
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_RED_DATA_R, 0xff682, false));
        registers.add(this.createLutWriteDataRegisterItem(monitor, RegisterIdent.LUT_GREEN_DATA_W, 0xff68a));
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_GREEN_DATA_R, 0xff68a, false));
        registers.add(this.createLutWriteDataRegisterItem(monitor, RegisterIdent.LUT_BLUE_DATA_W, 0xff692));
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_BLUE_DATA_R, 0xff692, false));
        // Pos64
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_RED_POS64, 0xff684, true));
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_GREEN_POS64, 0xff68c, true));
        registers.add(this.createNumberRegister(monitor, RegisterIdent.LUT_BLUE_POS64, 0xff694, true));
        return registers;
    }

    /**
     * Address registers use byte-wide memory access and accept 0 to 63. That range matches the 64
     * entries RevELutAccess addresses for each color.
     */
    private NumberRegister createLutAddressRegister(final Monitor monitor, final RegisterIdent registerIdent, final int number) {

        final DefaultNumberRegisterProperties properties = new DefaultNumberRegisterProperties(number,
                this.getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class),
                Long.valueOf(0L), Long.valueOf(63L), 1, true, true, null);
        properties.setBigEndian(true);
        return new DefaultNumberRegister<>(properties, registerIdent);
    }

    /**
     * Write data registers take a Word array over word-wide memory access. RevELutAccess sets the
     * address first and then writes chunks of 33, 30 and 1 words.
     */
    private Register<Word[]> createLutWriteDataRegisterItem(final Monitor monitor, final RegisterIdent registerIdent, final int number) {

        final DefaultRegisterProperties<DiagnosticMessageProtocolMemWord> properties = new DefaultRegisterProperties<DiagnosticMessageProtocolMemWord>(
                number, this.getCommProtocol(monitor, DiagnosticMessageProtocolMemWord.class),
                66, false, true, false, null);
        return new DefaultWordArrayRegister(properties, registerIdent);
    }

    /**
     * Shared by the read data and last-entry registers: word-wide, big-endian and limited to
     * 0..1023. The writable flag decides whether writes are accepted.
     */
    private NumberRegister createNumberRegister(final Monitor monitor, final RegisterIdent registerIdent, final int number, final boolean writable) {

        final DefaultNumberRegisterProperties properties = new DefaultNumberRegisterProperties(number,
                this.getCommProtocol(monitor, DiagnosticMessageProtocolMemWord.class), Long.valueOf(0L),
                Long.valueOf(1023L), 2, false, writable, null);
        properties.setBigEndian(true);
        return new DefaultNumberRegister<>(properties, registerIdent);
    }

}
