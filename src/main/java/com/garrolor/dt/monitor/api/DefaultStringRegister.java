/*
 * String register that writes values exactly as given. Its only override passes the string through
 * unchanged, and all other behaviour comes from AbstractStringRegister.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;

/**
 * Default implementation of {@link StringRegister}.
 */
public class DefaultStringRegister extends AbstractStringRegister {

	public DefaultStringRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, registerIdent);
	}

	@Override
	protected final String processStringBeforeWriting(final String stringValue) {
		return stringValue;
	}

}
