/*
 * Adds nothing to AbstractIntegerValueRegister and only makes it instantiable for any
 * number-register properties type.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;

/**
 * Default implementation of the IntegerValueRegister interface.
 */
public class DefaultIntegerValueRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>> extends
		AbstractIntegerValueRegister<PROPERTIES> {

	public DefaultIntegerValueRegister(PROPERTIES registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, registerIdent);
	}

}
