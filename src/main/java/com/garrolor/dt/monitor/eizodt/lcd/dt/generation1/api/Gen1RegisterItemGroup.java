/*
 * Builds the register set of one monitor generation, binding the registers to the protocol class
 * given at construction. getRegisters creates a new set with new register objects on every call.
 * Each register is described by address, size in bytes and cacheable and writeable flags, and some
 * also get a range from 0 to a maximum. The protected factory methods wrap these values into
 * number or bit registers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.collections.BidirectionalHashMap;
import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcdSerialNumberRegister;

import java.util.Collection;
import java.util.HashSet;

public class Gen1RegisterItemGroup extends AbstractRegisterItemGroup {

	/**
	 * Passed to getCommProtocol for each register that is created.
	 */
	private final Class<? extends CommProtocol> commProtocolClass;

	public Gen1RegisterItemGroup(Class<? extends CommProtocol> commProtocolClass) {
		this.commProtocolClass = commProtocolClass;
	}

	public final Class<? extends CommProtocol> getCommProtocolClass() {
		return commProtocolClass;
	}

	@Override
	public Collection<Register<?>> getRegisters(Monitor monitor) {
		// A HashSet, so the order in which registers are added is not kept.
		Collection<Register<?>> registers = new HashSet<Register<?>>();

		// Serial number: four bytes at address 0x03.
		registers.add( new EizoDtLcdSerialNumberRegister( new DefaultRegisterProperties<>(
				0x03, getCommProtocol( monitor, getCommProtocolClass() ), 4, true, true ), RegisterIdent.SERIAL_NUMBER ) );

		// Sensor reading: neither cached nor writeable, bounded from 0 to 1023.
		registers.add( createNumberRegister( monitor, RegisterIdent.BACKLIGHT_SENSOR_VALUE, 0x07L, 2, false, false,
				1023L ) );

		// Min and max at 0x0A and 0x0B share the sensor's 0 to 1023 range.
		registers.add( createNumberRegister( monitor, RegisterIdent.BACKLIGHT_MIN_VALUE, 0x0AL, 2, true, true, 1023L ) );
		registers.add( createNumberRegister( monitor, RegisterIdent.BACKLIGHT_MAX_VALUE, 0x0BL, 2, true, true, 1023L ) );
		registers.add( createNumberRegister( monitor, RegisterIdent.BACKLIGHT_CONTROL_GAIN_MULT, 0x0CL, 1, true, true ) );
		registers.add( createBitRegister( monitor, RegisterIdent.BACKLIGHT_CONTROL_ENABLED, 0x0DL, 1, true, true,
				new BitInfo( 0, "Backlight Control disabled/enabled" ) ) );
		registers.add( createNumberRegister( monitor, RegisterIdent.BACKLIGHT_CONTROL_GAIN_DIV, 0x0EL, 1, true, true ) );
		registers.add( createNumberRegister( monitor, RegisterIdent.LUT_SELECTOR, 0x11L, 1, true, true ) );

		registers.add( createNumberRegister( monitor, RegisterIdent.TEMPERATURE_SENSOR_VALUE, 0x13L, 1, false, false ) );

		// Six LUT identifier registers for numbers 0 to 5 at addresses 0x14 to 0x19, four bytes
		// each, told apart by getNumberedIdent.
		for( int lutNumber = 0; lutNumber < 6; lutNumber++ ) {
			DefaultNumberRegisterProperties properties = new DefaultNumberRegisterProperties( 0x14 + lutNumber,
					getCommProtocol( monitor, getCommProtocolClass() ), 4, true, true );
			registers.add( new DefaultNumberRegister<>( properties, RegisterIdent.getNumberedIdent(
					RegisterIdent.LUT_IDENT, lutNumber ) ) );
		}

		// Cacheable but not writeable.
		registers.add( createNumberRegister( monitor, RegisterIdent.MAX_NUM_LUTS, 0x1AL, 1, true, false ) );

		// Maps raw values 0 and 1 of register 0x1B to DPMS modes in both directions.
		BidirectionalMap<Integer, DpmsMode> dpmsModeMapping = new BidirectionalHashMap<Integer, DpmsMode>();
		dpmsModeMapping.put( 0, DpmsMode.BACKLIGHT_DIMMED );
		dpmsModeMapping.put( 1, DpmsMode.BACKLIGHT_OFF );
		registers.add( createDpmsModeRegister( monitor, 0x1B, dpmsModeMapping, getCommProtocolClass() ) );

		registers.add( createNumberRegister( monitor, RegisterIdent.TEMPERATURE_THRESHOLD, 0x1CL, 1, true, true ) );

		registers.add( createBitRegister( monitor, RegisterIdent.SELECT_8_10_BIT, 0x1DL, 1, true, true, new BitInfo( 0,
				"8bit / 10bit" ) ) );

		// Only LUT numbers 0 to 4 get these registers: lum min at 0x22 to 0x26 and ambient light
		// at 0x27 to 0x2B, one byte each.
		for( int lutNumber = 0; lutNumber < 5; lutNumber++ ) {
			registers.add( createNumberRegister( monitor,
					RegisterIdent.getNumberedIdent( RegisterIdent.LUT_AMBIENT_LIGHT_VALUE, lutNumber ), 0x27L + lutNumber, 1, true, true ) );
			registers.add( createNumberRegister( monitor, RegisterIdent.getNumberedIdent( RegisterIdent.LUT_LUM_MIN,
					lutNumber ), 0x22L + lutNumber, 1, true, true ) );
		}

		return registers;
	}

	protected long getWriteAdaptionTimeForLutIdentifier(Monitor monitor) {
		return 0;
	}

	protected final NumberRegister createNumberRegister(Monitor monitor, RegisterIdent registerIdent, Long number, int size,
			boolean cacheable, boolean writeable) {
		return new DefaultNumberRegister<>( new DefaultNumberRegisterProperties( number.intValue(),
				getCommProtocol( monitor, getCommProtocolClass() ), size, cacheable, writeable ), registerIdent );
	}

	/**
	 * Bounded variant: sets the minimum to 0 and the given maximum.
	 */
	protected final NumberRegister createNumberRegister(Monitor monitor, RegisterIdent registerIdent, Long number, int size,
			boolean cacheable, boolean writeable, Long maxValue) {
		return new DefaultNumberRegister<>( new DefaultNumberRegisterProperties( number.intValue(),
				getCommProtocol( monitor, getCommProtocolClass() ), 0L, maxValue, size, cacheable, writeable ), registerIdent );
	}

	/**
	 * Bounded variant that also passes a write timeout.
	 */
	protected final NumberRegister createNumberRegister(Monitor monitor, RegisterIdent registerIdent, Long number, int size,
			boolean cacheable, boolean writeable, Long maxValue, Integer writeTimeout) {
		return new DefaultNumberRegister<>( new DefaultNumberRegisterProperties( number.intValue(),
				getCommProtocol( monitor, getCommProtocolClass() ), 0L, maxValue, size, cacheable, writeable, writeTimeout ),
				registerIdent );
	}

	protected final NumberRegister createBitRegister(Monitor monitor, RegisterIdent registerIdent, Long number, int size,
			boolean cacheable, boolean writeable, BitInfo... bitInfos) {
		// Needs at least one BitInfo; the assert is only checked when assertions are enabled.
		assert bitInfos.length > 0;

		return new DefaultBitRegister( new DefaultBitRegisterProperties( number.intValue(), getCommProtocol( monitor,
				getCommProtocolClass() ), size, cacheable, writeable, bitInfos ), registerIdent );
	}
}
