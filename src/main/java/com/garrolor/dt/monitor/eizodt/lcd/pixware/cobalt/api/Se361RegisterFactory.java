/*
 * Builds the register sets for SE361 displays, and each method returns a fresh HashSet for the
 * caller to merge. Brightness and contrast become Cobalt parameter number registers 0x86 and 0x87.
 * The SE361 set adds a video source register at 0x97, an executable internal ADC calibration user
 * operation, and a host I/O write test byte register on the diagnostic host I/O protocol.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultExecutableRegister;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.Collection;
import java.util.HashSet;

/**
 * Factory creating registers for Cobalt based SE361 monitors.
 *
 */
public class Se361RegisterFactory extends CobaltParameterBasedRegisterFactory {

    /**
     * Each register gets its own ident plus the same NVRAM changeability ident, so both depend on
     * that one condition.
     */
    public final Collection<Register<?>> createBrightnessContrastRegisters(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();
        registers.add(createCobaltParameterNumberRegister(monitor, 0x86, RegisterIdent.BRIGHTNESS,
                RegisterIdent.BRIGHTNESS_CONTRAST_NVRAM_VALUES_CHANGEABLE));
        registers.add(createCobaltParameterNumberRegister(monitor, 0x87, RegisterIdent.CONTRAST,
                RegisterIdent.BRIGHTNESS_CONTRAST_NVRAM_VALUES_CHANGEABLE));
        return registers;
    }

    public final Collection<Register<?>> createSe361Registers(Monitor monitor) {
        Collection<Register<?>> registers = new HashSet<Register<?>>();

		registers.add(createDualBitmaskPixwareVideoSourceRegister(monitor, new int[]{0x97}, RegisterIdent
				.AVAILABLE_SOURCES_AT_RUNTIME_EXCEPT_OF_SVIDEO, false, false));

        // Internal ADC calibration

        UserOperationRegisterProperties internalADCCalibrationProperties = new UserOperationRegisterProperties(0x14,
                monitor.getCommProtocol(ConfirmedUserOperationProtocol.class), 0, 120000);
        // Size 0 makes UserOperationProtocol.write send a bare operation with no parameters. The
        // last constructor argument, 120000, becomes the register's read timeout, which write
        // passes to sendCommand so the command has a long wait for its answer.
        registers.add(new DefaultExecutableRegister(internalADCCalibrationProperties, RegisterIdent
                .EXEC_INTERNAL_ADC_CALIBRATION));

		// Host I/O

        DefaultRegisterProperties<CobaltDiagnosticMessageProtocolHostIo> hostIoWriteAdcTestProperties = new DefaultRegisterProperties<CobaltDiagnosticMessageProtocolHostIo>(
				0x50, monitor.getCommProtocol(CobaltDiagnosticMessageProtocolHostIo.class),
				0xEA, false, true, false, null);
		// Register 0x50 is sent through the CobaltDiagnosticMessageProtocolHostIo obtained from
		// the monitor, not through the user operation protocol.
		final DefaultByteRegister hostIoWriteTestRegister = new DefaultByteRegister(hostIoWriteAdcTestProperties,
				RegisterIdent.HOST_IO_WRITE_TEST);

		registers.add(hostIoWriteTestRegister);

        return registers;
    }
}
