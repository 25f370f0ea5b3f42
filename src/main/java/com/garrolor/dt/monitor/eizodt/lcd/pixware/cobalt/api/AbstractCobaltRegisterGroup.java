/*
 * Builds the full set of registers exposed for one monitor, each tied to a communication protocol
 * obtained through getCommProtocol(monitor, protocol class). getRegisters is final and always runs
 * the same private builders (parameters, user operations, picture levels, LUT access, port pins,
 * timing periods and configuration memory), then merges in what subclasses return from
 * createEventRegisters and createAdditionalRegisters. Subclasses also supply three offsets into
 * the configuration memory block, which the configuration builder adds to the block's base
 * address. Memory-addressed registers use one of two bases: PW_REGISTER_MEM_OFFSET for the
 * diagnostic register area, or the configuration base added in createConfigAddress. A static
 * helper returns a short list of identifiers kept apart from the rest.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultDoubleWordArrayRegister;
import com.garrolor.dt.monitor.api.DefaultExecutableRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultStringRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.EventProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareSerialNumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareTemperatureRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public abstract class AbstractCobaltRegisterGroup extends AbstractRegisterItemGroup {
	public static final int PW_REGISTER_MEM_OFFSET = 122880;
	
	/**
	 * Returns a new LinkedList on every call, so a caller may add or remove entries without
	 * affecting later callers. The three identifiers listed are the same ones built in
	 * createParameterRegisters as cacheable, non-writable parameter registers (numbers 79 to 81).
	 */
	public static Collection<RegisterIdent> getRestoreBackupRegisterExclusionList() {
		Collection<RegisterIdent> exclusionList = new LinkedList<RegisterIdent>();
		
		exclusionList.add(RegisterIdent.FIRMWARE_TYP);
		exclusionList.add(RegisterIdent.FIRMWARE_VERSION);
		exclusionList.add(RegisterIdent.CONFIG_VERSION);
		
		return exclusionList;
	}
	
	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor_p) {
		// A HashSet gives the result no defined order, so the order of the builder calls below
		// does not affect what callers see.
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		registers.addAll(createParameterRegisters(monitor_p));
		registers.addAll(createEventRegisters(monitor_p));
		registers.addAll(createUserOperationRegisters(monitor_p));
		registers.addAll(createAvgPictureLevelRegisters(monitor_p));
		registers.addAll(createLutAccessRegisters(monitor_p));
		registers.addAll(createPortPinRegisters(monitor_p));
		// Horizontal and vertical periods are 2-byte, read-only registers in the diagnostic area;
		// their numbers are relative and become 128450 and 128462 once
		// createDiagnosticMessageNumberRegister adds PW_REGISTER_MEM_OFFSET.
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5570, 2, RegisterIdent.HORIZONTAL_PERIOD, false));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5582, 2, RegisterIdent.VERTICAL_PERIOD, false));
		registers.addAll(createConfigHexRegisters(monitor_p));
		registers.addAll(createAdditionalRegisters(monitor_p));
		
		return registers;
	}
	
	/**
	 * Hook for subclass-specific registers, merged last into the same set that getRegisters
	 * returns.
	 */
	protected abstract Collection<Register<?>> createAdditionalRegisters(Monitor monitor_p);
	
	/**
	 * Builds an executable register on EventProtocol with a fixed property set; only the register
	 * number and identifier vary between callers.
	 */
	protected final DefaultExecutableRegister createEventRegister(Monitor monitor_p, RegisterIdent registerIdent_p, int number_p) {
		return new DefaultExecutableRegister(new DefaultRegisterProperties<EventProtocol>(number_p, getCommProtocol(monitor_p, EventProtocol.class), 1, false, true, false,  null), registerIdent_p);
    }
	
	protected abstract Collection<Register<?>> createEventRegisters(Monitor monitor_p);
	
	/**
	 * Shortest overload: not cacheable and writable, by way of the two overloads below.
	 */
	protected final NumberRegister createParameterNumberRegister(Monitor monitor_p, int registerNumber_p, RegisterIdent registerIdent_p) {
		return createParameterNumberRegister(monitor_p, registerNumber_p, registerIdent_p, false);
	}
	
	protected final NumberRegister createParameterNumberRegister(Monitor monitor_p, int registerNumber_p, RegisterIdent registerIdent_p, boolean cacheable_p) {
		return createParameterNumberRegister(monitor_p, registerNumber_p, registerIdent_p, cacheable_p, true);
	}
	
	/**
	 * All parameter overloads end here, always passing 0 as the last ParameterRegisterProperties
	 * argument; registers that need another value there are built directly, as in
	 * createParameterRegisters.
	 */
	protected final NumberRegister createParameterNumberRegister(Monitor monitor_p, int registerNumber_p, RegisterIdent registerIdent_p, boolean cacheable_p, boolean writeable_p) {
		return new DefaultNumberRegister<>(new ParameterRegisterProperties(registerNumber_p, getCommProtocol(monitor_p, ParameterProtocol.class), cacheable_p, writeable_p, 0), registerIdent_p);
	}
	
	/**
	 * Each user operation is addressed only by its number on UserOperationProtocol; the last
	 * argument is fixed at 0 here, while the gamma table register passes 16 instead.
	 */
	protected final DefaultExecutableRegister createUserOperationExecutableRegister(Monitor monitor_p, RegisterIdent registerIdent_p, int registerNumber_p) {
		return new DefaultExecutableRegister(new UserOperationRegisterProperties(registerNumber_p, getCommProtocol(monitor_p, UserOperationProtocol.class), 0),registerIdent_p);
	}
	
	/**
	 * Offset of the first of five 2048-byte calibration blocks inside the configuration memory
	 * block.
	 */
	protected abstract int getCalibrationDataOffset();
	/**
	 * Offset of a 2048-byte block inside the configuration memory block, used for the
	 * EEPROM_NATURAL_RESPONSE register.
	 */
	protected abstract int getGeneralPurposeOffset();
	/**
	 * Offset of the first of five 51-byte LUT identifier blocks inside the configuration memory
	 * block.
	 */
	protected abstract int getLutIdentifierOffset();

	
	/**
	 * Three 4-byte diagnostic registers, one per colour, placed 4 bytes apart so the blocks sit
	 * next to each other: red at 5612 becomes 128492 after the diagnostic base is added, green
	 * 128496, blue 128500.
	 */
	private Collection<Register<?>> createAvgPictureLevelRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5612, 4, RegisterIdent.AVERAGE_PICTURE_LEVEL_RED,   false));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5616, 4, RegisterIdent.AVERAGE_PICTURE_LEVEL_GREEN, false));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5620, 4, RegisterIdent.AVERAGE_PICTURE_LEVEL_BLUE,  false));
		
		return registers;
	}

	/**
	 * Converts an offset within the configuration memory block into an absolute address; for
	 * example, offset 13 gives 15400973.
	 */
	private int createConfigAddress(int offset) {
		return 15400960 + offset;
	}

	private Collection<Register<?>> createConfigHexRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		// The configuration base is reduced by PW_REGISTER_MEM_OFFSET here because
		// createDiagnosticMessageNumberRegister adds it back, so CONFIG_SIZE ends up at exactly
		// 15400960 as a 2-byte big-endian number.
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, createConfigAddress(0) - PW_REGISTER_MEM_OFFSET, 2, RegisterIdent.CONFIG_SIZE, false));
		// The fixed fields are laid out back to back: CONFIG_SIZE takes bytes 0 and 1, the 11-byte
		// serial number starts at 2, and the 20-byte LCD type starts at 13 = 2 + 11, ending where
		// the backlight margin data starts at 33.
		registers.add(new PixwareSerialNumberRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(2), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 11, true, false), RegisterIdent.SERIAL_NUMBER));
		registers.add(new DefaultStringRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(13), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 20, false, false), RegisterIdent.LCD_TYPE));
		// The two backlight registers take their byte lengths from the raw data sizes declared by
		// their data classes, so a change in those classes changes how many bytes are read here.
		registers.add(new DefaultByteRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(33), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), BacklightMarginParameters.RAW_DATA_BYTE_SIZE, false, false), RegisterIdent.BACKLIGHT_MARGIN_PARAMS));
		registers.add(new DefaultByteRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(63), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), BacklightMinMaxLuminances.RAW_DATA_BYTE_SIZE, false, false), RegisterIdent.BACKLIGHT_MIN_MAX_LUMINANCES));
		registers.add(new DefaultByteRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(getGeneralPurposeOffset()), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 2048, false, false), RegisterIdent.EEPROM_NATURAL_RESPONSE));
		
		// Creates five numbered pairs of registers for lutNumber 0 to 4. Identifier blocks step by
		// 51 bytes and calibration blocks by 2048 bytes, equal to their lengths, so the blocks
		// follow one another without gaps; for lutNumber 3 the identifier starts at
		// getLutIdentifierOffset() + 153 and the calibration data at getCalibrationDataOffset() +
		// 6144.
		for (int lutNumber = 0; lutNumber < 5; lutNumber++) {
			registers.add(new DefaultByteRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(getLutIdentifierOffset() + lutNumber * 51), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 51, false, false), RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, lutNumber)));
			registers.add(new DefaultByteRegister(new DefaultRegisterProperties<DiagnosticMessageProtocolMemByte>(createConfigAddress(getCalibrationDataOffset() + lutNumber *  2048), getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 2048, false, false), RegisterIdent.getNumberedIdent(RegisterIdent.CALIBRATION_DATA, lutNumber)));
		}
		
		return registers;
	}
	

	// addresses are relative to the Pixware register memory
	private final NumberRegister createDiagnosticMessageNumberRegister(Monitor monitor_p, int number_p, int size_p, RegisterIdent registerIdent_p, boolean writeable_p) {
        DefaultNumberRegisterProperties registerProperties = new DefaultNumberRegisterProperties(PW_REGISTER_MEM_OFFSET + number_p, getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), size_p, false, writeable_p);
        registerProperties.setBigEndian(true);
		return new DefaultNumberRegister<>(registerProperties, registerIdent_p);
	}
	
	
	/**
	 * Writable 2-byte registers in three colour groups spaced 8 apart (5856, 5864, 5872), each
	 * holding an address register and a second register 2 bytes after it.
	 */
	private Collection<Register<?>> createLutAccessRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5856, 2, RegisterIdent.LUT_RED_ADDRESS,   true));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5858, 2, RegisterIdent.LUT_RED,           true));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5864, 2, RegisterIdent.LUT_GREEN_ADDRESS, true));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5866, 2, RegisterIdent.LUT_GREEN,         true));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5872, 2, RegisterIdent.LUT_BLUE_ADDRESS,  true));
		registers.add(createDiagnosticMessageNumberRegister(monitor_p, 5874, 2, RegisterIdent.LUT_BLUE,          true));
		
		return registers;
	}

	
	/**
	 * Numbers 77 to 120 with gaps; registers built with (false, false) are read-only, while those
	 * using the short overload are writable and not cacheable.
	 */
	private Collection<Register<?>> createParameterRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		registers.add(createParameterNumberRegister(   monitor_p,  77, RegisterIdent.DOWNSTREAM));
		registers.add(createParameterNumberRegister(   monitor_p,  78, RegisterIdent.LUT_SELECTOR));
		registers.add(createParameterNumberRegister(   monitor_p,  79, RegisterIdent.FIRMWARE_TYP, true, false));
		registers.add(createParameterNumberRegister(   monitor_p,  80, RegisterIdent.FIRMWARE_VERSION, true, false));
		registers.add(createParameterNumberRegister(   monitor_p,  81, RegisterIdent.CONFIG_VERSION, true, false));
		registers.add(createParameterNumberRegister(   monitor_p,  83, RegisterIdent.OSD_TIMEOUT_ENABLED));
        registers.add(createParameterNumberRegister(   monitor_p,  84, RegisterIdent.OSD_LOCK));
		registers.add(createParameterNumberRegister(   monitor_p,  94, RegisterIdent.COLOR_LUT_ENABLED));
		registers.add(createParameterNumberRegister(   monitor_p,  97, RegisterIdent.DPMS_ACTIVE, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 101, RegisterIdent.DISPLAYING_MAIN, false, false));
		// WORKING_HOURS and LIGHT_ON_TIME_HOURS are built directly so they can pass 32768 in place
		// of the 0 used by createParameterNumberRegister.
		registers.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(102, getCommProtocol(monitor_p, ParameterProtocol.class), false, true, 32768), RegisterIdent.WORKING_HOURS));
		registers.add(createParameterNumberRegister(   monitor_p, 103, RegisterIdent.UNIT_ON_TIME_MIN));
		registers.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(104, getCommProtocol(monitor_p, ParameterProtocol.class), false, true, 32768), RegisterIdent.LIGHT_ON_TIME_HOURS));
		registers.add(createParameterNumberRegister(   monitor_p, 105, RegisterIdent.LIGHT_ON_TIME_MIN, false, true));
		registers.add(createParameterNumberRegister(   monitor_p, 107, RegisterIdent.LAMP_ON_TIME_IN_SECONDS_COUNTER, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 111, RegisterIdent.TABLE_MODE, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 112, RegisterIdent.HORIZONTAL_RESOLUTION, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 113, RegisterIdent.VERTICAL_RESOLUTION, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 114, RegisterIdent.TIMING_HORIZONTAL_TOTAL, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 115, RegisterIdent.TIMING_VERTICAL_TOTAL, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 116, RegisterIdent.HORIZONTAL_FREQUENCY_FRACTION, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 117, RegisterIdent.HORIZONTAL_FREQUENCY, false, false));
		registers.add(createParameterNumberRegister(   monitor_p, 118, RegisterIdent.VERTICAL_FREQUENCY, false, false));
		// The temperature value is read through its own register type, on the same properties as a
		// read-only parameter register.
		registers.add(new PixwareTemperatureRegister(  new ParameterRegisterProperties(119, getCommProtocol(monitor_p, ParameterProtocol.class), false, false, 0), RegisterIdent.TEMPERATURE_SENSOR_VALUE));
		registers.add(createParameterNumberRegister(   monitor_p, 120, RegisterIdent.EDID_WRITE_PROTECTION));
		
		return registers;
	}
	
	private Collection<Register<?>> createPortPinRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		// Used as an absolute address and not passed through
		// createDiagnosticMessageNumberRegister, so PW_REGISTER_MEM_OFFSET is not added to it.
		int gpioOffset = 128784;
		
		// Each port is a one-byte bit register; the eight BitInfo masks are the powers of two from
		// 1 to 128, one per bit, and the ports are 4 bytes apart, so PORT_B is at 128788 and
		// PORT_C at 128792.
		registers.add(new DefaultBitRegister(new DefaultBitRegisterProperties(gpioOffset +  0, getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 1, false, true, 
			new BitInfo[] {
				new BitInfo(1, "PORTA0"),
				new BitInfo(2, "PORTA1"),
				new BitInfo(4, "PORTA2"),
				new BitInfo(8, "PORTA3"),
				new BitInfo(16, "PORTA4"),
				new BitInfo(32, "PORTA5"),
				new BitInfo(64, "PORTA6"),
				new BitInfo(128, "PORTA7-WP_EDID"),
			}), RegisterIdent.PORT_A));
		registers.add(new DefaultBitRegister(new DefaultBitRegisterProperties(gpioOffset +  4, getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 1, false, true, 
				new BitInfo[] {
					new BitInfo(1, "PORTB0"),
					new BitInfo(2, "PORTB1"),
					new BitInfo(4, "PORTB2"),
					new BitInfo(8, "PORTB3"),
					new BitInfo(16, "PORTB4"),
					new BitInfo(32, "PORTB5"),
					new BitInfo(64, "PORTB6"),
					new BitInfo(128, "PORTB7"),
				}), RegisterIdent.PORT_B));
		registers.add(new DefaultBitRegister(new DefaultBitRegisterProperties(gpioOffset +  8, getCommProtocol(monitor_p, DiagnosticMessageProtocolMemByte.class), 1, false, true, 
				new BitInfo[] {
					new BitInfo(1, "PORTC0"),
					new BitInfo(2, "PORTC1"),
					new BitInfo(4, "PORTC2"),
					new BitInfo(8, "PORTC3"),
					new BitInfo(16, "PORTC4"),
					new BitInfo(32, "PORTC5"),
					new BitInfo(64, "PORTC6"),
					new BitInfo(128, "PORTC7"),
				}), RegisterIdent.PORT_C));
		
		return registers;
	}

	/**
	 * Reads a 39-byte string through CobaltExecuteReadProtocol, unlike the other user-operation
	 * numbers, which use UserOperationProtocol.
	 */
	private Register<?> createSdkVersionRegister(Monitor monitor_p, RegisterIdent registerIdent_p, int number_p) {
		return new DefaultStringRegister(new DefaultRegisterProperties<CobaltExecuteReadProtocol>(number_p, getCommProtocol(monitor_p, CobaltExecuteReadProtocol.class), 39, true, false), registerIdent_p);
	}
	
	
	/**
	 * Operation numbers run from 0 to 16 with no gaps. Numbers 5, 8 and 16 are not plain
	 * executables: 5 is a double-word array register, 8 reads the SDK version string, and 16 is a
	 * number register with its own properties.
	 */
	private Collection<Register<?>> createUserOperationRegisters(Monitor monitor_p) {
		Set<Register<?>> registers = new HashSet<Register<?>>();
		
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.DATA_MANAGER_HARD_RESET, 0));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.WARMSTART, 1));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.RESET_TO_FACTORY_DEFAULTS, 2));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SAVE_CUSTOM_DEFAULTS, 3));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.RESET_TO_CUSTOM_DEFAULTS, 4));
		registers.add(new DefaultDoubleWordArrayRegister(new UserOperationRegisterProperties(5, getCommProtocol(monitor_p, UserOperationProtocol.class), 16), RegisterIdent.GAMMATABLE_ENTRY_SET));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.UNIT_ON_TIME_RESET, 6));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.LIGHT_ON_TIME_RESET, 7));
		registers.add(createSdkVersionRegister(                monitor_p, RegisterIdent.SDK_VERSION, 8));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.COLOR_TEMPERATURE_NORMAL, 9));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_SEQUENCE, 10));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_GREYBARS, 11));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_10_PERCENT_GREY, 12));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_BLACK, 13));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_WHITE, 14));
		registers.add(createUserOperationExecutableRegister(  monitor_p, RegisterIdent.SELECT_TESTPATTERN_COLORBARS, 15));
		registers.add(new DefaultNumberRegister<>(new UserOperationNumberRegisterProperties(16, getCommProtocol(monitor_p, UserOperationProtocol.class), 4, 0, 32767), RegisterIdent.SHOW_SPLASH_SCREEN_FOR_SELECTABLE_TIME_DURATION));
		
		return registers;
	}
}
