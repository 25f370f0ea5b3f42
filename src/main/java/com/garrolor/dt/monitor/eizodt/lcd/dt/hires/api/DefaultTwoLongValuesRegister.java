/*
 * Holds a register value made of two longs. Validation accepts only a collection of exactly two
 * non-null entries, and reading splits the raw bytes into two equal halves, each decoded as one
 * number using the byte order from the register properties.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.converter.LongCollectionStringConverter;
import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Register covering two long values.
 * </p>
 * 
 */
public class DefaultTwoLongValuesRegister extends AbstractDefaultRegister<Collection<Long>, NumberRegisterProperties<? extends CommProtocol>> implements
		TwoLongValuesRegister {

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
	protected DefaultTwoLongValuesRegister(
			final NumberRegisterProperties<? extends CommProtocol> registerProperties,
			final RegisterIdent registerIdent) {
		super(registerProperties, LongCollectionStringConverter.class, registerIdent);
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(final Collection<Long> registerValue) throws ResourceException, VerifierException {
		// from longs to bytearray
		for (final Long longValue : registerValue) {
			Verify.notNull("longValue", longValue);
			
		}
		// TODO: implement this!!
		return null;
	}

	@Override
	protected final Collection<Long> doValidateRegisterValue(final Collection<Long> registerValue) throws VerifierException {
		// A collection of any other size than two fails here with an IllegalArgumentException, so
		// callers must always pass exactly two values.
		Verify.equals("registerValue.size()", registerValue.size(), "2", 2, IllegalArgumentException.class);
		for (final Long longValue : registerValue) {
			// Each element must also be non-null; null entries are rejected even when the size is
			// correct.
			Verify.notNull("longValue", longValue);
		}
		return registerValue;
	}

	/**
	 * <p>
	 * Splits a byte array into two values (returning a list).
	 * </p>
	 */
	@Override
	protected final List<Long> registerValueFromByteArray(final byte[] value) throws ResourceException {
		final List<Long> list = new ArrayList<>();
		// Each value takes half of the register size; for example, an 8-byte register yields two
		// 4-byte values, read from offsets 0 and 4.
		final int valueSize = getSize() / 2;
		for (int i=0; i<getSize(); i += getSize() / 2) {
			// The endianness flag of the register properties sets the byte order within each half,
			// not the order of the two halves in the list.
			list.add(Converter.fromByteArray(ArrayUtils.subArray(value, i, valueSize), getRegisterProperties().isBigEndian()));
		}
		return list;
	}

}
