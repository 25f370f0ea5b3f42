/*
 * Maps a NanaoSelfDiagnosis onto raw register bytes and back as three Word values, in the order
 * stability result, current backlight AD value, target backlight AD value. Text conversion is
 * handed to NanaoSelfDiagnosisConverter. Both directions pass the Converter flag true, so bytes
 * written here are read back in the same layout.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

/**
 * The register for {@link NanaoSelfDiagnosis}
 * 
 */
public class NanaoSelfDiagnosisRegister extends AbstractDefaultRegister<NanaoSelfDiagnosis, RegisterProperties<? extends CommProtocol>> {

	/**
	 * @param registerProperties
	 *            The properties of this register
	 * @param registerIdent
	 *            The identifier of this register
	 */
	public NanaoSelfDiagnosisRegister(final RegisterProperties<? extends CommProtocol> registerProperties, final RegisterIdent registerIdent) {
		super(registerProperties, NanaoSelfDiagnosisConverter.class, registerIdent);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#convertRegisterValueToByteArray(java.lang.Object)
	 */
	@Override
	public final byte[] convertRegisterValueToByteArray(NanaoSelfDiagnosis registerValue) {
		// The index order here must mirror the constructor arguments used in
		// registerValueFromByteArray.
		final Word[] data = new Word[3];
		data[0] = registerValue.getStabilityResult();
		data[1] = registerValue.getCurrentBacklightAdValue();
		data[2] = registerValue.getTargetAdValue();
		return Converter.toByteArray(true, data);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#doValidateRegisterValue(java.lang.Object)
	 */
	@Override
	protected NanaoSelfDiagnosis doValidateRegisterValue(NanaoSelfDiagnosis registerValue) throws ResourceException {
		// No checks are applied; any value is accepted unchanged.
		return registerValue;
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#registerValueFromByteArray(byte[])
	 */
	@Override
	protected final NanaoSelfDiagnosis registerValueFromByteArray(final byte[] byteArray) throws VerifierException {
		Word[] data = Converter.toNumberDataTypeArray(byteArray, Word.class, 2, true);
		// A byte array that does not split into exactly three words is rejected with
		// VerifierException before any element is indexed.
		Verify.arrayLength("data", data, 3, VerifierException.class);
		return new NanaoSelfDiagnosis(data[0], data[1], data[2]);
	}

}
