/*
 * Builds SE361 registers on top of the monitor's parameter and user-operation protocols through
 * shared factory helpers. Subclasses supply createRegisters, and getRegisters copies that result
 * into a new HashSet for each call, so duplicate registers collapse under equals. A number
 * register can be gated by a second register: a reader looks that register up on the monitor on
 * every read and reports true only when its value is 1. That reader goes into the properties as
 * the writeable reader. Dual bitmask registers put one or more parameter numbers behind a single
 * bit register over the Pixware video source bits.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltDualRegisterProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.ParameterProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.SE361ParameterRegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.UserOperationProtocol;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public abstract class AbstractSe361RegisterGroup extends AbstractRegisterItemGroup {

	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		// A fresh set on each call lets callers change the result without touching the subclass's
		// collection.
		Collection<Register<?>> registers = new HashSet<>();
		registers.addAll(createRegisters(monitor));
		return registers;
	}
	
	/**
	 * Only registerNumbers[0] becomes the register's own number, while CobaltDualRegisterProtocol
	 * receives the whole array. For example, {143, 144} is addressed as 143. A one-element array
	 * such as {151} also works, but an empty array throws ArrayIndexOutOfBoundsException here.
	 */
	protected final NumberRegister createDualBitmaskPixwareVideoSourceRegister(PixwareMonitor monitor, int[] registerNumbers, RegisterIdent registerIdent, boolean cacheable, boolean writeable) {
		ParameterProtocol protocol = monitor.getCommProtocol(ParameterProtocol.class);
		DefaultBitRegisterProperties properties = new DefaultBitRegisterProperties(registerNumbers[0], new CobaltDualRegisterProtocol(protocol, registerNumbers), 4, cacheable, writeable, PixwareVideoSource.getAllBitInfos(), true, true);
		return new DefaultBitRegister(properties, registerIdent);
	}
	
	protected abstract Collection<Register<?>> createRegisters(Monitor monitor);
	
	protected final NumberRegister createSe361ParameterNumberRegister(Monitor monitor, int registerNumber, RegisterIdent registerIdent) {
		// No changeable-flag reader is passed, unlike in the overload below.
		SE361ParameterRegisterProperties registerProperties = createRegisterProperties(registerNumber, monitor, null);
		return new DefaultNumberRegister<>(registerProperties, registerIdent);
	}
	
	protected final NumberRegister createSe361ParameterNumberRegister(Monitor monitor, int registerNumber, RegisterIdent registerIdent, RegisterIdent changeableFlagRegisterIdent) {
		SE361ParameterRegisterProperties registerProperties = createRegisterProperties(registerNumber, monitor, createRegisterChangeableFlagReader(monitor, changeableFlagRegisterIdent));
		return new DefaultNumberRegister<>(registerProperties, registerIdent);
	}
	
	/**
	 * The flag register is looked up on every read rather than once, so each check sees the
	 * monitor's current register. If the lookup throws IOException, the assert fails when
	 * assertions are enabled; otherwise the reader returns false. An IOException from
	 * register.read() itself propagates to the caller.
	 */
	private Reader<Boolean, Void> createRegisterChangeableFlagReader(final Monitor monitor, final RegisterIdent registerIdent) {
		return new Reader<Boolean, Void>() {
			@Override
			public Boolean read(Void context) throws IOException {
				NumberRegister register;
				try {
					register = monitor.getNumberRegister(registerIdent);
				} catch (IOException e) {
					assert false: "can't get the register " + registerIdent + " from this monitor.";
					return false; // fallback.
				}
				// Only exactly 1 counts as true; 0, 2 or any other value gives false.
				if (register.read().longValue() == 1) {
					return true;
				} else {
					return false;
				}
			}
		};
	}
	
	/**
	 * Both protocols come from the inherited getCommProtocol, and writeableReader may be null.
	 */
	protected final SE361ParameterRegisterProperties createRegisterProperties(int registerNumber, Monitor monitor, Reader<Boolean, Void> writeableReader) {
		ParameterProtocol parameterProtocol = getCommProtocol(monitor, ParameterProtocol.class);
		UserOperationProtocol userOperationProtocol = getCommProtocol(monitor, UserOperationProtocol.class);
		return new SE361ParameterRegisterProperties(registerNumber, parameterProtocol, userOperationProtocol, writeableReader);
	}
	
}
