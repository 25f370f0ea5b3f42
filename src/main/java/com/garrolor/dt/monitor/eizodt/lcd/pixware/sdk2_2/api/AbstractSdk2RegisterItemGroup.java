/*
 * Offers factory methods that subclasses use to declare operation registers, all bound to the
 * SDK2OperationProtocol instance obtained from the monitor. Every factory adds the fixed offset
 * from getRegisterNumberOffset to the number it receives, so subclasses pass numbers relative to
 * 0x400. For example, 0x12 becomes 0x412. Most variants go through
 * createOperationRegisterProperties, which applies the min, max and writeable overrides only when
 * they are non-null. The bit register and both timeout variants build their properties directly,
 * so those overrides never apply to them.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultExecutableRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Convenient base class for implementing register item groups for operation registers.
 */
public abstract class AbstractSdk2RegisterItemGroup extends AbstractRegisterItemGroup {

	protected AbstractSdk2RegisterItemGroup() {
	}

	/**
	 * Creates a number register which observes the ADC gain/offset and color calibration registers
	 * ("observedRegisters" facility).
	 */
	protected final NumberRegister createAdcDependingOperationNumberRegister(Monitor monitor,
			RegisterIdent registerIdent, int number) {
		// The register is uncached, has no predefined limits and keeps its default writeability.
		// The six ADC gain/offset idents plus color calibration are then attached as observed
		// register idents of these properties.
		OperationRegisterProperties opRegProps = createOperationRegisterProperties(monitor, number, false, null, null,
				null);

		// here we add observed RegisterIdents!
		Set<RegisterIdent> observedRegisterIdents = new HashSet<RegisterIdent>();
		observedRegisterIdents.add(RegisterIdent.ADC_BLUE_GAIN);
		observedRegisterIdents.add(RegisterIdent.ADC_BLUE_OFFSET);
		observedRegisterIdents.add(RegisterIdent.ADC_GREEN_GAIN);
		observedRegisterIdents.add(RegisterIdent.ADC_GREEN_OFFSET);
		observedRegisterIdents.add(RegisterIdent.ADC_RED_GAIN);
		observedRegisterIdents.add(RegisterIdent.ADC_RED_OFFSET);
		observedRegisterIdents.add(RegisterIdent.COLOR_CALIBRATION);
		opRegProps.setObservedRegisterIdents(observedRegisterIdents);

		return new DefaultNumberRegister<>(opRegProps, registerIdent);
	}

	protected final BitRegister createOperationBitRegister(Monitor monitor, RegisterIdent registerIdent, int number,
			boolean cacheable, BitInfo[] bitData) {
		// The bit data is handed over as a list view of the array. bitData must not be null, since
		// Arrays.asList would then throw a NullPointerException.
		return new DefaultBitRegister(new OperationBitRegisterProperties(getRegisterNumberOffset() + number, getCommProtocol(monitor,
				SDK2OperationProtocol.class), cacheable, Arrays.asList(bitData)), registerIdent);
	}

	protected final Register<Void> createOperationExecutableRegister(Monitor monitor, RegisterIdent registerIdent,
			int number) {
		return new DefaultExecutableRegister(createOperationRegisterProperties(monitor, number, false, null, null,
				null), registerIdent);
	}

	protected final Register<Void> createOperationExecutableRegister(Monitor monitor, RegisterIdent registerIdent, int number, int timeout) {
		// Built directly with the given timeout and cacheable false, so no min, max or writeable
		// override is possible through this variant.
		OperationRegisterProperties opRegProperties = new OperationRegisterProperties(
				getRegisterNumberOffset() + number,
				getCommProtocol(monitor, SDK2OperationProtocol.class),
				false,
				timeout);
		return new DefaultExecutableRegister(opRegProperties, registerIdent);
	}

	protected final Register<Void> createOperationExecutableRegister(Monitor monitor, RegisterIdent registerIdent,
			int number, Boolean writeable) {
		return new DefaultExecutableRegister(createOperationRegisterProperties(monitor, number, false, null, null,
				writeable), registerIdent);
	}

	protected final NumberRegister createOperationNumberRegister(Monitor monitor, RegisterIdent registerIdent,
			int number) {
		// Delegates with cacheable false, which in turn delegates with null limits and null
		// writeability, so only the base property defaults apply.
		return createOperationNumberRegister(monitor, registerIdent, number, false);
	}

	protected final NumberRegister createOperationNumberRegister(Monitor monitor, RegisterIdent registerIdent,
			int number, boolean cacheable) {
		return createOperationNumberRegister(monitor, registerIdent, number, cacheable, null, null, null);
	}

	protected final NumberRegister createOperationNumberRegister(Monitor monitor, RegisterIdent registerIdent,
																 int number, boolean cacheable, Integer timeout) {
		// A null timeout falls back to 2000. As with the other timeout variant, limits and
		// writeability are left at the property defaults.
		return new DefaultNumberRegister<>(new OperationRegisterProperties(getRegisterNumberOffset() + number, getCommProtocol(monitor, SDK2OperationProtocol.class), cacheable, (timeout != null) ? timeout : 2000), registerIdent);
	}

	protected final NumberRegister createOperationNumberRegister(Monitor monitor, RegisterIdent registerIdent,
			int number, boolean cacheable, Integer minValue, Integer maxValue, Boolean writeable) {
		return new DefaultNumberRegister<>(createOperationRegisterProperties(monitor, number, cacheable, minValue,
				maxValue, writeable), registerIdent);
	}

	protected final OperationRegisterProperties createOperationRegisterProperties(Monitor monitor, int number,
			boolean cacheable, Integer minValue,
			Integer maxValue, Boolean writeable) {
		// The offset is applied here, so callers of this method also pass numbers relative to
		// 0x400.
		OperationRegisterProperties registerProperties = new OperationRegisterProperties(getRegisterNumberOffset() +
				number, getCommProtocol(monitor, SDK2OperationProtocol.class),
				cacheable);
		if (minValue != null) {
			registerProperties.setPredefinedMinValue(minValue.longValue());
		}
		if (maxValue != null) {
			registerProperties.setPredefinedMaxValue(maxValue.longValue());
		}
		if (writeable != null) {
			registerProperties.setWriteable(writeable);
		}
		return registerProperties;
	}

	/**
	 * Determines offset which is added to register numbers in the process of creating register properties.
	 */
	protected final int getRegisterNumberOffset() {
		// A constant 0x400 (1024) that every factory in this class adds to register numbers.
		return 0x400;
	}

}
