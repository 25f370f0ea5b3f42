/*
 * Defines six ADC gain and offset registers, one per colour and kind, all reached through the
 * memory-byte diagnostic protocol and wrapped as inverted number registers. Gains range from 0 to
 * 0xff (255) and offsets from 0 to 0x7f (127), both set through the maximum passed to
 * createAdcRegister.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.InvertedNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;

import java.util.Collection;
import java.util.HashSet;

public class AdcAd9888RegisterItemGroupRevB extends AbstractRegisterItemGroup {

	private static final int OFFSET_MAX_VALUE = 0x7f;
	private static final int GAIN_MAX_VALUE = 0xff;

	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		Collection<Register<?>> registers = new HashSet<>();
		// Addresses follow red, green, blue order: gains at 0xFF088 to 0xFF08A and offsets at
		// 0xFF08B to 0xFF08D, though they are added here blue first. A HashSet keeps no order.
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_GAIN, 0xFF08A, GAIN_MAX_VALUE));
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_OFFSET, 0xFF08D, OFFSET_MAX_VALUE));
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_GAIN, 0xFF089, GAIN_MAX_VALUE));
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_OFFSET, 0xFF08C, OFFSET_MAX_VALUE));
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_GAIN, 0xFF088, GAIN_MAX_VALUE));
		registers.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_OFFSET, 0xFF08B, OFFSET_MAX_VALUE));
		return registers;
	}

	private NumberRegister createAdcRegister(Monitor monitor, RegisterIdent registerIdent, int number, int maxValue) {
		// Each register gets minimum 0 and the per-kind maximum. For example, ADC_RED_OFFSET
		// accepts 0 to 127.
		return new InvertedNumberRegister<>(
				new DefaultNumberRegisterProperties(
						number,
						getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class),
						0l,
						Long.valueOf(maxValue),
						1,
						false,
						true),
				registerIdent);
	}

}
