package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.DoubleWordArrayStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.DWord;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * The {@code DefaultDoubleWordArrayRegister} is a default implementation for
 * objects implementing the {@code DoubleWordArrayRegister} interface.
 * 
 * <p>
 * This class inherits from class {@code AbstractDefaultRegister}, so the
 * {@code DoubleWordArrayRegister} method implementations are already done. But
 * the abstract methods, which have to be implemented by subclasses, has to be
 * implemented here.
 */
public class DefaultDoubleWordArrayRegister extends AbstractDefaultRegister<DWord[], RegisterProperties<? extends CommProtocol>> implements
		DoubleWordArrayRegister {

	/**
	 * Creates a {@code DefaultDoubleWordArrayRegister} instance.
	 * 
	 * <p>
	 * Cares about the inherited register properties by forwarding them to the
	 * constructor of class {@code AbstractDefaultRegister} as well as the
	 * needed String converter class type (which is class type
	 * "<i>DoubleWordArrayStringConverter</i>" in this case).
	 */
	public DefaultDoubleWordArrayRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, DoubleWordArrayStringConverter.class, registerIdent);
	}

	/**
	 * Each DWord takes 4 bytes in order, so 3 DWords give 12 bytes. The true flag here must match
	 * the one used in registerValueFromByteArray, or values come back with their bytes swapped.
	 */
	@Override
	protected final byte[] convertRegisterValueToByteArray(DWord[] registerValue) throws VerifierException {

		byte[] rawRegValue = new byte[registerValue.length * 4];
		int idx = 0; // array index of next byte position in byte array

		for (DWord ldw : registerValue) {
			System.arraycopy(ldw.toByteArray(true), 0, rawRegValue, idx, 4);
			idx += 4;
		}

		return rawRegValue;
	}

	@Override
	protected final DWord[] doValidateRegisterValue(DWord[] registerValue) {
		// Each element must lie between 0 and 0xFFFFFFFF, the bounds given here.
		return ValidMaker.validateRangeOfArrayElements(registerValue, new DWord(0L), new DWord(0xFFFFFFFFL), this);
	}

	@Override
	protected final DWord[] registerValueFromByteArray(byte[] byteArray) {
		// Splits the bytes into 4-byte DWords with the same flag as encoding.
		return Converter.toNumberDataTypeArray(byteArray, DWord.class, 4, true);
	}

}
