package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;

/**
 * The <code>{@link DefaultNumberRegister}</code> is the generic default implementation of a number register through the {@link AbstractLongValueRegister} generic type.
 * 
 * @param <PROPERTIES> the properties of the register
 */
public class DefaultNumberRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>> extends AbstractLongValueRegister<PROPERTIES> {

	/**
	 * Adds nothing to the abstract base; behaviour comes from AbstractLongValueRegister.
	 */
	public DefaultNumberRegister(PROPERTIES registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, registerIdent);
	}
}
