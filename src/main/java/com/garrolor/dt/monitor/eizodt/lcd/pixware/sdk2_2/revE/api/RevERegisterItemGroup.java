/*
 * Builds a register set of seven operation registers and one memory register. Each operation
 * register is made by a base class helper from an ident and an operation code. The memory register
 * uses byte-wide access at 0xFF112 and is wrapped as an RgbMinMaxRegister.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.RgbMinMaxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractSdk2RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;

import java.util.Collection;
import java.util.HashSet;

/**
 * Pixware Sdk Registerdefinitionen für Revision E Monitore.
 */
public class RevERegisterItemGroup extends AbstractSdk2RegisterItemGroup {

    /**
     * {@inheritDoc}
     */
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {

        // A new HashSet on each call, so the order of the registers carries no meaning.
        final Collection<Register<?>> registers = new HashSet<Register<?>>();

        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.VERTICAL_POSITION, 0x6));
        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.BLUE_SCREEN, 0x1C));
        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.DISABLE_SOURCE, 0x3E9));
        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.ENABLE_SOURCE, 0x3EF));
        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.POWER_SWITCH, 0x2E3));
        // The only executable-operation register in this set; the other six operations are number
        // registers.
        registers.add(this.createOperationExecutableRegister(monitor, RegisterIdent.SAVE_BACKLIGHT_MAX_UNREGULATED, 0x288));
        registers.add(this.createOperationNumberRegister(monitor, RegisterIdent.ROUTE_GREEN_TO_RED_AND_BLUE, 0x43C));
        // Built directly rather than through a helper, because it needs the RgbMinMaxRegister type
        // over byte-wide memory access.
        registers.add(new RgbMinMaxRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(0xFF112,
                this.getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class), 0x06, false, false), RegisterIdent.RGB_MIN_MAX_VALUES));

        return registers;
    }

}
