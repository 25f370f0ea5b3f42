/*
 * Builds the fixed set of memory registers that SDK2 monitors expose, all accessed through
 * DiagnosticMessageProtocolMemByte, and then adds whatever the subclass returns from
 * doGetRegisters. Subclasses supply only base addresses. The LUT blocks after the serial number
 * and the backlight blocks after the LCD type are placed here at derived offsets. Registers are
 * collected in a HashSet, so order is not kept and equal registers collapse into one.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultStringRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareSerialNumberRegister;

import java.util.Collection;
import java.util.HashSet;

/**
 * Convenient base class for implementing register item groups for memory registers.
 */
public abstract class AbstractSdk2MemoryRegisterItemGroup extends AbstractRegisterItemGroup {

	/**
	 * Besides sizing the LCD type string register, this length offsets the backlight blocks that
	 * follow it in memory.
	 */
	public static final int SIZE_LCD_TYPE = 10; // bytes

	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		Collection<Register<?>> registers = new HashSet<>();

		// add predefined registers
		registers.add(createMemByteRegister(monitor, RegisterIdent.EEPROM_CONFIG_DATA, getConfigDataStartAddress(),
				getConfigDataEndAddress() - getConfigDataStartAddress()));
		// The serial number is exposed twice at the same address and length: here as a parsed
		// serial number register, and at the next line as raw 11 bytes.
		registers.add(new PixwareSerialNumberRegister(new DefaultRegisterProperties<>(getSerialNumberAddress(),
				getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class), 11, true, false),
				RegisterIdent.SERIAL_NUMBER));
		registers.add(createMemByteRegister(monitor, RegisterIdent.EEPROM_SERIAL_NUMBER, getSerialNumberAddress(), 11));
		// Six 8-byte LUT blocks follow the serial number directly. With serial address S, LUT 0
		// starts at S+11, LUT 5 at S+51, and the last block ends at S+59.
		int regAddr = getSerialNumberAddress() + 11;
		for (int i = 0; i < 6; i++) {
			RegisterIdent regIdent = RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, i);
			registers.add(createMemByteRegister(monitor, regIdent,
					regAddr, 8));
			regAddr += 8;
		}
		// The natural response block is 256 * 3 = 768 bytes long, starting at the
		// subclass-supplied address.
		registers.add(createMemByteRegister(monitor, RegisterIdent.EEPROM_NATURAL_RESPONSE, getNaturalResponseAddress(), 256 * 3));
		registers.add(new DefaultStringRegister(new DefaultRegisterProperties<>(getLcdTypeAddress(),
				getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class), SIZE_LCD_TYPE, false, false),
				RegisterIdent.LCD_TYPE));
		// The backlight margin parameters start right after the 10-byte LCD type, and the min/max
		// luminances follow them. With LCD type address L, they start at L+10 and at L+10 plus the
		// margin block size.
		registers.add(createMemByteRegister(monitor, RegisterIdent.BACKLIGHT_MARGIN_PARAMS, getLcdTypeAddress()+SIZE_LCD_TYPE, BacklightMarginParameters.RAW_DATA_BYTE_SIZE));
		registers.add(createMemByteRegister(monitor, RegisterIdent.BACKLIGHT_MIN_MAX_LUMINANCES, getLcdTypeAddress()+SIZE_LCD_TYPE+BacklightMarginParameters.RAW_DATA_BYTE_SIZE, BacklightMinMaxLuminances.RAW_DATA_BYTE_SIZE));

		// ask subclass for additional registers
		registers.addAll(doGetRegisters(monitor));

		// A new set is built on each call, so callers may modify it without affecting later calls.
		return registers;
	}

	/**
	 * Hook method for subclasses returning their additional registers specific for the monitor subclass which
	 * encapsulates this item group.
	 */
	protected abstract Collection<Register<?>> doGetRegisters(Monitor monitor);

	protected abstract int getConfigDataEndAddress();

	protected abstract int getConfigDataStartAddress();

	protected abstract int getLcdTypeAddress();

	protected abstract int getNaturalResponseAddress();

	protected abstract int getSerialNumberAddress();

	/**
	 * Creates a memory register which reads and writes data to the appropriate memory address. This register is used
	 * to read the monitors configuration.
	 */
	protected final Register<byte[]> createMemByteRegister(Monitor monitor, RegisterIdent registerIdent, int number,
	                                                       int size) {
		// Here number is the memory address and size is the byte count read or written.
		return createByteRegister(monitor, registerIdent, number, size, DiagnosticMessageProtocolMemByte.class);
	}

	private final <C extends CommProtocol> Register<byte[]> createByteRegister(Monitor monitor, RegisterIdent registerIdent, int number,
	                                                                           int size, Class<C> commProtocolClass) {
		return new DefaultByteRegister(new DefaultRegisterProperties<>(number, getCommProtocol(monitor, commProtocolClass),
				size, false, false), registerIdent);
	}

}
