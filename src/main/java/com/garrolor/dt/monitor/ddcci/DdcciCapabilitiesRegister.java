/*
 * Exposes DDC/CI capabilities as a register value: the raw bytes pass through unchanged in both
 * directions, and the text form is handled by DdcciCapabilitiesConverter.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

public class DdcciCapabilitiesRegister extends
		AbstractDefaultRegister<DdcciCapabilities, RegisterProperties<? extends CommProtocol>> {

	/**
	 * Creates the register.
	 * @param registerProperties register properties
	 * @param registerIdent register IDent
	 */
	protected DdcciCapabilitiesRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, DdcciCapabilitiesConverter.class, registerIdent);
	}

	@Override
	protected byte[] convertRegisterValueToByteArray(DdcciCapabilities registerValue) throws ResourceException,
			VerifierException {
		// The value's own raw array is returned, so the bytes written are exactly those that were
		// read or parsed.
		return registerValue.getRawData();
	}

	@Override
	protected DdcciCapabilities doValidateRegisterValue(DdcciCapabilities registerValue) throws ResourceException {
		// Any value, including null, is accepted unchanged.
		return registerValue;
	}

	@Override
	protected DdcciCapabilities registerValueFromByteArray(byte buffer[]) throws ResourceException {
		// The buffer is wrapped without any check; isValid reports whether it is null or empty.
		return new DdcciCapabilities(buffer);
	}

}
