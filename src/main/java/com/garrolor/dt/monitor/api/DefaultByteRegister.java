package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.PrimitiveByteArrayStringConverter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * The {@code DefaultByteRegister} is a default implementation for 
 * objects implementing the {@code ByteRegister} interface. 
 * <p>
 * This class inherits from class {@code AbstractDefaultRegister}, so the
 * {@code ByteRegister} method implementations are already done. But the
 * abstract methods, which have to be implemented by subclasses,
 * has to be implemented here.
 */
public class DefaultByteRegister extends AbstractDefaultRegister<byte[], RegisterProperties<? extends CommProtocol>> implements ByteRegister {

	/**
	 * Creates a {@code DefaultByteRegister} instance. 
	 * <p>
	 * Cares about the inherited register properties by forwarding them to
	 * the constructor of class {@code AbstractDefaultRegister} as well as
	 * the needed String converter class type (which is class type 
	 * "<i>PrimitiveByteArrayStringConverter</i>" in this case).
	 */
	public DefaultByteRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, PrimitiveByteArrayStringConverter.class, registerIdent);
	}

	/**
	 * The stored bytes are the wire bytes, passed on as the same array.
	 */
	@Override
	protected final byte[] convertRegisterValueToByteArray(byte[] registerValue) throws VerifierException {
		return registerValue;
	}

	@Override
	protected final byte[] doValidateRegisterValue(byte[] registerValue) throws ResourceException {
		// Only the array length is checked here, against the register size. The contents pass
		// through unchanged.
		return ValidMaker.validateArrayIsNotToLarge(registerValue, getSize(), this);
	}

	@Override
	protected final byte[] registerValueFromByteArray(byte[] byteArray) {
		// The received array becomes the value without conversion.
		return byteArray;
	}

}
