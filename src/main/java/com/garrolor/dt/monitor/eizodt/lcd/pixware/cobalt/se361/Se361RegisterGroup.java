/*
 * Builds the SE361 register set by mapping parameter numbers 121–151 to idents. The ADC offset and
 * gain registers can be written only while parameter 130 (ADC_CALIBRATION_POSSIBLE) reads 1. Two
 * source registers and three bitmask registers for available sources are also built, along with a
 * confirmed user-operation register that runs internal ADC calibration and a host IO write-test
 * byte register. The base getRegisters copies this set again before returning it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultExecutableRegister;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSourceRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltDiagnosticMessageProtocolHostIo;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.ConfirmedUserOperationProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.UserOperationRegisterProperties;

import java.util.Collection;
import java.util.HashSet;

public class Se361RegisterGroup extends AbstractSe361RegisterGroup {
	
	@Override
	protected Collection<Register<?>> createRegisters(Monitor monitor) {
		Collection<Register<?>> registers = new HashSet<>();

		// Parameter numbers are not contiguous: 131–133, 137 and 140 have no register here.
		registers.add(createSe361ParameterNumberRegister(monitor, 121, RegisterIdent.ROUTE_GREEN_TO_RED_AND_BLUE));
		registers.add(createSe361ParameterNumberRegister(monitor, 122, RegisterIdent.ADC_PICTURE_LEVEL_MIN));
		registers.add(createSe361ParameterNumberRegister(monitor, 123, RegisterIdent.ADC_PICTURE_LEVEL_MAX));
		// Every writeability check for this register reads parameter 130 through the monitor, and
		// that parameter is itself registered below without a gate.
		registers.add(createSe361ParameterNumberRegister(monitor, 124, RegisterIdent.ADC_RED_OFFSET, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 125, RegisterIdent.ADC_GREEN_OFFSET, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 126, RegisterIdent.ADC_BLUE_OFFSET, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 127, RegisterIdent.ADC_RED_GAIN, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 128, RegisterIdent.ADC_GREEN_GAIN, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 129, RegisterIdent.ADC_BLUE_GAIN, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 130, RegisterIdent.ADC_CALIBRATION_POSSIBLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 134, RegisterIdent.BRIGHTNESS));
		registers.add(createSe361ParameterNumberRegister(monitor, 135, RegisterIdent.CONTRAST));
		registers.add(createSe361ParameterNumberRegister(monitor, 136, RegisterIdent.FOCUS_WINDOW));
		registers.add(createSe361ParameterNumberRegister(monitor, 138, RegisterIdent.CURRENT_LAYOUT));
		registers.add(createSe361ParameterNumberRegister(monitor, 139, RegisterIdent.SOURCE_SCAN));
		// These properties have no changeable reader; the register is wrapped as a
		// PixwareVideoSourceRegister rather than a plain number register.
		registers.add(new PixwareVideoSourceRegister(createRegisterProperties(141, monitor, null), RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW));
		registers.add(new PixwareVideoSourceRegister(createRegisterProperties(142, monitor, null), RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW));
		// The cast throws ClassCastException unless the monitor is a PixwareMonitor. Passing
		// false, false marks the register as neither cacheable nor writeable, and the pair {143,
		// 144} is addressed as 143.
		registers.add(createDualBitmaskPixwareVideoSourceRegister(((PixwareMonitor) monitor), new int[]{143, 144}, RegisterIdent.AVAILABLE_SOURCES_MAIN_WINDOW, false, false));
		registers.add(createDualBitmaskPixwareVideoSourceRegister(((PixwareMonitor) monitor), new int[]{145, 146}, RegisterIdent.AVAILABLE_SOURCES_SECONDARY_WINDOW, false, false));
		registers.add(createSe361ParameterNumberRegister(monitor, 147, RegisterIdent.AVAILABLE_LAYOUT_FORMATS));
		registers.add(createSe361ParameterNumberRegister(monitor, 148, RegisterIdent.EXTENDED_LAYOUT_FORMAT));
		registers.add(createSe361ParameterNumberRegister(monitor, 149, RegisterIdent.RS232BUS_ENABLE));
		registers.add(createSe361ParameterNumberRegister(monitor, 150, RegisterIdent.RS232BUS_ADDRESS));
		// A single parameter, 151, still goes through the dual-register protocol.
		// SE361.getConnectedVideoSources reads this register.
		registers.add(createDualBitmaskPixwareVideoSourceRegister(((PixwareMonitor) monitor), new int[]{151}, RegisterIdent.AVAILABLE_SOURCES_AT_RUNTIME_EXCEPT_OF_SVIDEO, false, false));
		// Uses ConfirmedUserOperationProtocol rather than the UserOperationProtocol behind the
		// parameter registers; the numeric arguments are passed as they stand.
		UserOperationRegisterProperties userOperationRegisterProperties = new UserOperationRegisterProperties(20, getCommProtocol(monitor, ConfirmedUserOperationProtocol.class), 0, 120000);
		registers.add(new DefaultExecutableRegister(userOperationRegisterProperties, RegisterIdent.EXEC_INTERNAL_ADC_CALIBRATION));
		// Built directly on DefaultRegisterProperties over the diagnostic host IO protocol,
		// bypassing the SE361 parameter helpers, so no changeable-flag reader applies.
		DefaultRegisterProperties<CobaltDiagnosticMessageProtocolHostIo> hostWriteTestRegisterProperties = new DefaultRegisterProperties<CobaltDiagnosticMessageProtocolHostIo>(80, getCommProtocol(monitor, CobaltDiagnosticMessageProtocolHostIo.class), 234, false, true, false, null);
		DefaultByteRegister hostWriteTestRegister = new DefaultByteRegister(hostWriteTestRegisterProperties, RegisterIdent.HOST_IO_WRITE_TEST);
		registers.add(hostWriteTestRegister);
		
		return registers;
	}

}
