package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.VoidStringConverter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;

/**
 * The {@code DefaultExecutableRegister} is a default implementation for
 * objects implementing the {@code Register} interface which are executable
 * but not any data will be written or read.
 * <p>
 * 
 * This class inherits from class {@code AbstractDefaultRegister}, so the
 * {@code Register} method implementations are already done. But the
 * abstract methods, which have to be implemented by subclasses,
 * has to be implemented here.
 */
public class DefaultExecutableRegister extends AbstractDefaultRegister<Void, RegisterProperties<? extends CommProtocol>> {

	/**
	 * Creates a {@code DefaultExecutableRegister} instance.
	 * <p>
	 * Cares about the inherited register properties by forwarding them to
	 * the constructor of class {@code AbstractDefaultRegister} as well as
	 * the needed String converter class type (which is class type 
	 * "<i>VoidStringConverter</i>" in this case).
	 */
	public DefaultExecutableRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		// A register that is only triggered. It carries no data in either direction.
		super(registerProperties, VoidStringConverter.class, registerIdent);
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(Void registerValue) {
		// Triggering sends an empty payload.
		return new byte[0];
	}

	@Override
	protected final Void doValidateRegisterValue(Void registerValue) {
		// There is no value to check.
		return registerValue;
	}

	@Override
	protected final Void registerValueFromByteArray(byte[] byteArray) {
		// Any bytes received are ignored; the value is always null.
		return null;
	}

}
