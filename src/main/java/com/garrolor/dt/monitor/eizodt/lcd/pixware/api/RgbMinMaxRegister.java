/*
 * Maps the six-byte RGB min/max register to RgbMinMaxValues and back. The bytes alternate min and
 * max per channel in the order red, green, blue. Values are stored as unsigned bytes.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

/**
 * Provides access to the RGB min/max registers.
 */
public class RgbMinMaxRegister
		extends AbstractDefaultRegister<RgbMinMaxValues, RegisterProperties<? extends CommProtocol>> {

	public RgbMinMaxRegister(
			final RegisterProperties<? extends CommProtocol> registerProperties, 
			final RegisterIdent registerIdent) {
		super(
				registerProperties,
				RgbMinMaxValuesStringConverter.class,
				registerIdent
				);
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(final RgbMinMaxValues registerValue) throws VerifierException {
		// Each int is cut to its low 8 bits, so values outside 0 to 255 wrap, for example 256 is
		// stored as 0.
		final byte[] b = new byte[6];
		b[0] = (byte) registerValue.getMinRed();
		b[1] = (byte) registerValue.getMaxRed();
		b[2] = (byte) registerValue.getMinGreen();
		b[3] = (byte) registerValue.getMaxGreen();
		b[4] = (byte) registerValue.getMinBlue();
		b[5] = (byte) registerValue.getMaxBlue();
		return b;
	}

	@Override
	protected final RgbMinMaxValues doValidateRegisterValue(final RgbMinMaxValues registerValue) {
		return registerValue;
	}

	@Override
	protected final RgbMinMaxValues registerValueFromByteArray(final byte[] byteArray) {
		// Rejects any array whose length is not six before the fixed indexes below are read.
		Verify.arrayLength("byteArray", byteArray, 6, OutOfRangeException.class);
		// The raw signed bytes are passed on, and RgbMinMaxValues masks them back to 0 to 255.
		final RgbMinMaxValues values = new RgbMinMaxValues(
				byteArray[0],
				byteArray[1],
				byteArray[2],
				byteArray[3],
				byteArray[4],
				byteArray[5]);
		return values;
	}
}
