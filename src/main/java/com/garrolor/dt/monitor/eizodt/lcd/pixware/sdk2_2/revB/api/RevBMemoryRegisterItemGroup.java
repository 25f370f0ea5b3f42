/*
 * Registers the three LUT channels as 33-byte IO registers. It also supplies the memory addresses
 * that the SDK2 memory group base uses for config data, LCD type, natural response and serial
 * number.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractSdk2MemoryRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolIOByte;

import java.util.Collection;
import java.util.HashSet;

public class RevBMemoryRegisterItemGroup extends AbstractSdk2MemoryRegisterItemGroup {

	@Override
	protected final Collection<Register<?>> doGetRegisters(Monitor monitor) {
		Collection<Register<?>> registers = new HashSet<>();
		// Channel addresses step by 0x40 (0x1240, 0x1280, 0x12c0). The length of 33 matches the
		// table size that RevBLutAccess checks and reads.
		registers.add(createIoByteRegister(monitor, RegisterIdent.LUT_RED, 0x1240, 33));
		registers.add(createIoByteRegister(monitor, RegisterIdent.LUT_GREEN, 0x1280, 33));
		registers.add(createIoByteRegister(monitor, RegisterIdent.LUT_BLUE, 0x12c0, 33));
		return registers;
	}
	
	private Register<byte[]> createIoByteRegister(Monitor monitor, RegisterIdent registerIdent, int operationNumber, int length) {
		// These use the IO-byte diagnostic protocol, unlike the memory-byte protocol used by the
		// ADC and RGB min/max registers.
		return new DefaultByteRegister(new DefaultRegisterProperties<>(
				operationNumber, getCommProtocol(monitor, DiagnosticMessageProtocolIOByte.class),
				length, false, true), registerIdent);
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getConfigDataEndAddress() {
		// The LCD type, natural response and serial number addresses below all fall between this
		// end address and the start address 0xFA000.
		return 0xFBFFF;
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getConfigDataStartAddress() {
		return 0xFA000;
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getLcdTypeAddress() {
		return 0xFBF3B;
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getNaturalResponseAddress() {
		return 0xFBC00;
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getSerialNumberAddress() {
		return 0xFBF00;
	}

}
