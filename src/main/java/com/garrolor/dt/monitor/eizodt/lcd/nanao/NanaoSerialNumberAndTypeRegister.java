/*
 * Packs a serial number and a type string into one fixed-size register. The first 8 bytes hold the
 * space-padded serial number and the remaining getSize() - 8 bytes hold the type, also
 * space-padded. Writing validates the value, checks that both parts fit, then copies them into a
 * buffer of exactly getSize() bytes. Reading splits at byte 8 and trims the type.
 * doValidateRegisterValue bounds the type length by the same limit that getMaxTagSize returns.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.validation.ValidationCallback;
import com.garrolor.dt.commons.validation.ValidationEvent;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

/**
 * The register for serial number and type
 * 
 */
public class NanaoSerialNumberAndTypeRegister extends
		AbstractDefaultRegister<NanaoSerialNumberAndType, RegisterProperties<? extends CommProtocol>> {

	/**
	 * @param registerProperties
	 *            The properties of this register
	 * @param registerIdent
	 *            The identifier of this register
	 */
	public NanaoSerialNumberAndTypeRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, NanaoSerialNumberAndTypeStringConverter.class, registerIdent);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#convertRegisterValueToByteArray(java.lang.Object)
	 */
	@Override
	public final byte[] convertRegisterValueToByteArray(final NanaoSerialNumberAndType registerValue) throws ResourceException, VerifierException {

		// begin <validation>
		final NanaoSerialNumberAndType validatedRegisterValue = validateRegisterValue(registerValue);
		// end

		final byte[] data = new byte[getSize()];

		// begin <assertion>
		Verify.greaterOrEqual("data.length", Integer.valueOf(data.length), (8
				+ validatedRegisterValue.getType().getBytes().length) + "", Integer.valueOf(8 + validatedRegisterValue.getType().getBytes().length),
				VerifierException.class);
		// end

		final StringBuilder serialNumberString = new StringBuilder(validatedRegisterValue.getSerialNumber().toString());

		// begin <validation>
		while (serialNumberString.length() < getMaxSerialNumberLength()) {
			// Pads by characters, so serial AB12 becomes AB12 plus four spaces. The check below
			// compares the byte length, so a serial over 8 characters, or one with multi-byte
			// characters in the default charset, fails.
			serialNumberString.append(' ');
		}
		// end

		// begin <assertion>
		Verify.equals("serialNumber", Integer.valueOf(serialNumberString.toString().getBytes().length), getMaxSerialNumberLength() + "",
				Integer.valueOf(getMaxSerialNumberLength()), VerifierException.class);
		// end

		System.arraycopy(serialNumberString.toString().getBytes(), 0, data, 0, getMaxSerialNumberLength());

		final StringBuilder typeString = new StringBuilder(validatedRegisterValue.getType());

		// begin <validation>
		while (typeString.toString().getBytes().length < getMaxTagSize()) {
			// Fills the type up to getMaxTagSize bytes so the tail carries spaces instead of the
			// zero bytes of the new array. With getSize() 16, type XYZ becomes XYZ plus five
			// spaces, filling bytes 8 to 15.
			typeString.append(' ');
		}
		// end

		// An oversized type is rejected by the copy into the data array
		System.arraycopy(typeString.toString().getBytes(), 0, data, getMaxSerialNumberLength(), typeString.toString().getBytes().length);

		return data;
	}

	/**
	 * @return the maximum possible length for serial numbers in bytes
	 */
	public final int getMaxSerialNumberLength() {
		// Fixed at 8, the same split point that NanaoSerialNumberAndTypeStringConverter uses.
		return 8;
	}

	/**
	 * @return max text data size in bytes
	 * @throws ResourceException 
	 *             If the register size cannot be retrieved
	 */
	public final int getMaxTagSize() throws ResourceException {
		// For example, a 16-byte register leaves 8 bytes for the type.
		return getSize() - getMaxSerialNumberLength();
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.RegisterAdapter#registerValueFromByteArray(byte[])
	 */
	@Override
	public final NanaoSerialNumberAndType registerValueFromByteArray(final byte[] byteArray) throws ResourceException, VerifierException {

		// Needs at least one byte beyond the serial number
		// begin <assertion>
		Verify.greaterOrEqual("byteArray.length", Integer.valueOf(byteArray.length), (getMaxSerialNumberLength() + 1) + "",
				Integer.valueOf(getMaxSerialNumberLength() + 1), VerifierException.class);
		// end

		byte[] serialNumberBytes = new byte[getMaxSerialNumberLength()];

		// The type takes every byte after the serial number, so 16 input bytes give it 8.
		byte[] typeBytes = new byte[byteArray.length - getMaxSerialNumberLength()];

		System.arraycopy(byteArray, 0, serialNumberBytes, 0, getMaxSerialNumberLength());

		System.arraycopy(byteArray, getMaxSerialNumberLength(), typeBytes, 0, typeBytes.length);

		String serialNumber = StringHelper.getString(serialNumberBytes);

		// Only the type is trimmed here. Trimming strips the space padding and also trailing zero
		// bytes, because trim removes characters up to U+0020. The type is decoded with the
		// platform default charset, matching getBytes() on writing.
		return new NanaoSerialNumberAndType(serialNumber, new String(typeBytes).trim());
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#doValidateRegisterValue(java.lang.Object)
	 */
	@Override
	protected final NanaoSerialNumberAndType doValidateRegisterValue(NanaoSerialNumberAndType registerValue) throws ResourceException {
		String serialNumber = registerValue.getSerialNumber();

		// The limit equals getMaxTagSize(). When the callback is invoked it logs the change, and
		// with assertions enabled the assert throws AssertionError.
		String type = ValidMaker.validateArrayIsNotToLarge(registerValue.getType(), getSize() - getMaxSerialNumberLength(),
				new ValidationCallback<String>() {
					@Override
					public final void onValidate(ValidationEvent<String> event) {
						LogHelper.error(this, "Type changed: " + event.getMessage());
						assert (false);
					}
				});

		// The serial number is never altered here, so validity depends only on whether validation
		// returned an equal type.
		boolean valid = serialNumber.equals(registerValue.getSerialNumber()) && type.equals(registerValue.getType());

		if (!valid) {
			// A new instance is returned so the caller's value is left untouched.
			return new NanaoSerialNumberAndType(serialNumber, type);
		} else {
			return registerValue;
		}
	}

}
