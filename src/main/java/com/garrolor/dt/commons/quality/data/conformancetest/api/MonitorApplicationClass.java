/*
 * Monitor application classes whose constructor checks that each constant's ordinal matches its
 * declared number, and whose text form is a formatted label rather than the constant name.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import com.garrolor.dt.commons.text.EnumFormatter;
import com.garrolor.dt.commons.verifier.Verify;

public enum MonitorApplicationClass {

	MAMMOGRAPHY(0),
	DIN_A(1),
	DIN_B(2),
	UNSPECIFIED(3);

	private MonitorApplicationClass(int expectedOrdinal) {
		// Reordering or inserting a constant makes this check fail when the enum is initialized.
		Verify.equals("this.ordinal()", ordinal(), "expectedOrdinal", expectedOrdinal, IllegalArgumentException.class);
	}

	/**
	 * Returns the constant name, because toString returns the label instead.
	 */
	public final String getName() {
		return name();
	}

	public final String getLabel() {
		return EnumFormatter.instance().format(this);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
