/*
 * Builds the register sets a Cobalt display exposes, each bound to one or two numbered device
 * parameters. Each public create method fills a new HashSet through the protected helpers. The
 * number registers and the video source registers get their properties from
 * createRegisterProperties, so they talk through the monitor's ParameterProtocol and
 * UserOperationProtocol. The ADC offset and gain registers also get a writeability reader that
 * queries the ADC_CALIBRATION_POSSIBLE register when it is read. The two available-sources
 * registers span two parameters each through a CobaltDualRegisterProtocol.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSourceRegister;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class CobaltParameterBasedRegisterFactory {

    /**
     * Covers parameters 121 to 130. The six offset and gain registers pass
     * ADC_CALIBRATION_POSSIBLE, so their writeability follows the register the monitor resolves
     * for that ident instead of the device's access bits.
     */
    public final Collection<Register<?>> createAdcRegisters(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();

        registers.add(createCobaltParameterNumberRegister(monitor, 121, RegisterIdent.ROUTE_GREEN_TO_RED_AND_BLUE));
        registers.add(createCobaltParameterNumberRegister(monitor, 122, RegisterIdent.ADC_PICTURE_LEVEL_MIN));
        registers.add(createCobaltParameterNumberRegister(monitor, 123, RegisterIdent.ADC_PICTURE_LEVEL_MAX));
        // These registers can be created before the flag register at 130 because the flag reader
        // looks that register up only when it is read, not when it is built.
        registers.add(createCobaltParameterNumberRegister(monitor, 124, RegisterIdent.ADC_RED_OFFSET,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 125, RegisterIdent.ADC_GREEN_OFFSET,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 126, RegisterIdent.ADC_BLUE_OFFSET,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 127, RegisterIdent.ADC_RED_GAIN,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 128, RegisterIdent.ADC_GREEN_GAIN,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 129, RegisterIdent.ADC_BLUE_GAIN,
                RegisterIdent.ADC_CALIBRATION_POSSIBLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 130, RegisterIdent.ADC_CALIBRATION_POSSIBLE));

        return registers;
    }

    /**
     * Bus enable and bus address are parameters 149 and 150, built without a writeability reader,
     * so both rely on the device's access bits.
     */
    public final Collection<Register<?>> createRs232Registers(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();
        registers.add(createCobaltParameterNumberRegister(monitor, 149, RegisterIdent.RS232BUS_ENABLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 150, RegisterIdent.RS232BUS_ADDRESS));
        return registers;
    }

    /**
     * Mixes plain number registers with PixwareVideoSourceRegister instances for the two window
     * sources (141, 142) and dual-parameter bitmask registers for the available sources (143/144
     * main, 145/146 secondary).
     */
    public final Collection<Register<?>> createVideoSourceRegisters(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();

        registers.add(createCobaltParameterNumberRegister(monitor, 139, RegisterIdent.SOURCE_SCAN));

        // A null writeable reader makes the properties take writeability from the user operation
        // access byte.
        registers.add(new PixwareVideoSourceRegister(
                createRegisterProperties(141, monitor, null),
                RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW));

        registers.add(new PixwareVideoSourceRegister(
                createRegisterProperties(142, monitor, null),
                RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW));

        // Source Information
        registers.add(
                createDualBitmaskPixwareVideoSourceRegister(monitor, new int[] { 143, 144 }, RegisterIdent.AVAILABLE_SOURCES_MAIN_WINDOW,
                        false, false));

        registers.add(
                createCobaltParameterNumberRegister(monitor, 147, RegisterIdent.AVAILABLE_LAYOUT_FORMATS));

        registers.add(
                createCobaltParameterNumberRegister(monitor, 148, RegisterIdent.EXTENDED_LAYOUT_FORMAT));

        registers.add(createDualBitmaskPixwareVideoSourceRegister(monitor, new int[] { 145, 146 },
                RegisterIdent.AVAILABLE_SOURCES_SECONDARY_WINDOW, false, false));

        // Layout & Settings
        registers.add(
                createCobaltParameterNumberRegister(monitor, 136, RegisterIdent.FOCUS_WINDOW));

        registers.add(
                createCobaltParameterNumberRegister(monitor, 138, RegisterIdent.CURRENT_LAYOUT));

        return registers;
    }

    /**
     * With a null writeable reader, readability and writeability both come from the access byte
     * that CobaltParameterRegisterProperties reads lazily.
     */
    protected final NumberRegister createCobaltParameterNumberRegister(Monitor monitor, int registerNumber,
            RegisterIdent registerIdent) {
        return new DefaultNumberRegister<>(createRegisterProperties(registerNumber, monitor, null), registerIdent);
    }

    /**
     * Same as the three-argument form, except that writeability is evaluated again on every
     * isWriteable call from the named flag register.
     */
    protected final NumberRegister createCobaltParameterNumberRegister(Monitor monitor, int registerNumber,
            RegisterIdent registerIdent, RegisterIdent changeableFlagRegisterIdent) {
        return new DefaultNumberRegister<>(createRegisterProperties(registerNumber, monitor,
                createRegisterChangeableFlagReader(monitor, changeableFlagRegisterIdent)), registerIdent);
    }

    /**
     * The first entry of registerNumbers becomes the register number and both entries go to
     * CobaltDualRegisterProtocol, so an empty array fails on indexing. The bit layout comes from
     * PixwareVideoSource.getAllBitInfos(), and no UserOperationProtocol is attached.
     */
    protected final NumberRegister createDualBitmaskPixwareVideoSourceRegister(Monitor monitor, int[] registerNumbers,
            RegisterIdent registerIdent, boolean cacheable, boolean writeable) {
        return new DefaultBitRegister(new DefaultBitRegisterProperties(
                registerNumbers[0],
                new CobaltDualRegisterProtocol(monitor.getCommProtocol(ParameterProtocol.class),
                        registerNumbers),
                4,
                cacheable, writeable,
                PixwareVideoSource.getAllBitInfos(),
                true, true),
                registerIdent);
    }

    /**
     * Resolves both protocols from the monitor when the properties are created, not when the
     * register is later accessed.
     */
    protected final CobaltParameterRegisterProperties createRegisterProperties(int registerNumber, Monitor monitor,
            Reader<Boolean, Void> writeableReader) {
        return new CobaltParameterRegisterProperties(
                registerNumber,
                monitor.getCommProtocol(ParameterProtocol.class),
                monitor.getCommProtocol(UserOperationProtocol.class),
                writeableReader);
    }

    private Reader<Boolean, Void> createRegisterChangeableFlagReader(final Monitor monitor,
            final RegisterIdent registerIdent) {
        // The reader ignores its Void context; CobaltParameterRegisterProperties calls it with
        // null.
        return new Reader<Boolean, Void>() {
            @Override
            public Boolean read(Void context) throws IOException {
                NumberRegister register;
                try {
                    register = monitor.getNumberRegister(registerIdent);
                } catch (IOException e) {
                    // A register that can't be obtained is reported through LogHelper.assertFalse
                    // and then treated as not writeable instead of being rethrown.
                    LogHelper.assertFalse(this, "can't get the register %s from this monitor.", registerIdent);
                    return false;
                }
                // Only an exact value of 1 counts as calibration possible; 0, 2 or any other value
                // gives false.
                if (register.read().longValue() == 1L) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

}
