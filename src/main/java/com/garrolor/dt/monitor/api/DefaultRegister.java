package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.lang.Codec;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * The {@code DefaultRegister} is a default implementation for
 * objects implementing the {@code Register} interface.
 * <p>
 * 
 * This class inherits from class {@code AbstractDefaultRegister}, so the
 * {@code Register} method implementations are already done. But the
 * abstract methods, which have to be implemented by subclasses,
 * has to be implemented here.
 */
public class DefaultRegister<T, PROPERTIES extends RegisterProperties<? extends CommProtocol>> extends AbstractDefaultRegister<T, PROPERTIES> {

	/**
	 * Converts the value to and from the bytes sent to the register.
	 */
	private final Codec<T, byte[]> codec;

	/**
	 * Creates a <code>DefaultRegister</code> instance.
	 * <p>
	 * 
	 * @param registerProperties
	 *            the properties of the register
	 * @param registerIdent
	 *            the ident of the register
	 * @param codec
	 *            the codec to be used for converting the values from and to binary data
	 * @param stringConverterClass
	 *            the string converter to be used
	 */
	public DefaultRegister(PROPERTIES registerProperties, RegisterIdent registerIdent, Codec<T, byte[]> codec, Class<? extends StringConverter<T>> stringConverterClass) {
		super(registerProperties, stringConverterClass, registerIdent);
		this.codec = codec;
	}

	@Override
	protected byte[] convertRegisterValueToByteArray(T registerValue) throws ResourceException, VerifierException {
		// Any exception from the codec, including unchecked ones, becomes a ResourceException with
		// the original as its cause.
		try {
			return codec.encode(registerValue);
		} catch (Exception e) {
			throw new ResourceException(e);
		}
	}

	@Override
	protected T registerValueFromByteArray(byte[] byteArray) throws ResourceException {
		// Decoding failures are wrapped the same way as encoding failures.
		try {
			return codec.decode(byteArray);
		} catch (Exception e) {
			throw new ResourceException(e);
		}
	}

	@Override
	protected T doValidateRegisterValue(T registerValue) throws ResourceException {
		// Values are not checked. Any constraints must be enforced by the codec.
		return registerValue;
	}

}
