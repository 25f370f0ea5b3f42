package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.converter.IntegerCollectionStringConverter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Register covering two integer values.
 * </p>
 * 
 */
public class DefaultTwoIntegerValuesRegister extends AbstractDefaultRegister<Collection<Integer>, NumberRegisterProperties<? extends CommProtocol>> {

	/**
	 * <p>
	 * Constructor setting register properties and the registerIdent.
	 * </p>
	 *
	 * @param registerProperties
	 *            the register properties.
	 * @param registerIdent
	 *            the registerIdent function.
	 */
	protected DefaultTwoIntegerValuesRegister(
			final NumberRegisterProperties<? extends CommProtocol> registerProperties,
			final RegisterIdent registerIdent) {
		super(registerProperties, IntegerCollectionStringConverter.class, registerIdent);
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(final Collection<Integer> registerValue) throws ResourceException, VerifierException {
		// from ints to bytearray
		for (final Integer intValue : registerValue) {
			Verify.notNull("intValue", intValue);
			
		}
		// TODO: implement this!!
		return null;
	}

	@Override
	protected final Collection<Integer> doValidateRegisterValue(final Collection<Integer> registerValue) throws VerifierException {
		// A value is valid only with exactly two non-null entries; size is checked before the null
		// check.
		Verify.equals("registerValue.size()", registerValue.size(), "2", 2, IllegalArgumentException.class);
		for (final Integer intValue : registerValue) {
			Verify.notNull("intValue", intValue);
		}
		return registerValue;
	}

	/**
	 * <p>
	 * Converts a byte array to a list of unsigned 16 bit values.
	 * </p>
	 */
	@Override
	protected final List<Integer> registerValueFromByteArray(final byte[] value) throws ResourceException {
		// ByteBuffer reads big-endian by default, two bytes per value, masked to unsigned.
		// Example: {0x01, 0x02, 0xFF, 0xFF} gives [258, 65535].
		final ByteBuffer wrap = ByteBuffer.wrap(value);
		final List<Integer> list = new ArrayList<>();
		// A trailing odd byte is ignored and an empty array gives an empty list; the number of
		// entries is not checked against two here.
		while (wrap.remaining() >= 2) {
			list.add(Integer.valueOf(wrap.getShort() & 0xFFFF));
		}
		return list;
	}

}
