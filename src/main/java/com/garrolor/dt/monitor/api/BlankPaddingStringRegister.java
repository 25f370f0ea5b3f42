package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * {@link BlankPaddingStringRegister} automatically gets padded with blank spaces if the
 * given String is not long enough to match this register's size.
 */
public class BlankPaddingStringRegister extends AbstractStringRegister {

	/**
	 * Constructs a new {@link BlankPaddingStringRegister}.
	 * 
	 * @param properties
	 *            the {@link RegisterProperties} which define the protocol to communicate with
	 *            the register.
	 */
	public BlankPaddingStringRegister(final RegisterProperties<? extends CommProtocol> properties,
	    RegisterIdent registerIdent) {
		super(properties, registerIdent);
	}

	@Override
	protected final String processStringBeforeWriting(final String toAdapt) throws ResourceException {
		// Pads with spaces up to getSize(), e.g. "AB" in a 5-character register becomes "AB   ".
		// Longer strings pass through unchanged. A null string throws NullPointerException.
		final StringBuilder sb = new StringBuilder(toAdapt);
		while (sb.length() < getSize()) {
			sb.append(' ');
		}

		return sb.toString();
	}

}
