/*
 * Lists the possible origins of EDID data and maps each constant to a message id through
 * EnumFormatter.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.text.EnumFormatter;

public enum EDIDataSource {
	MONITOR, SYSTEM, UNKNOWN;

	public final String getLabelId() {
		return EnumFormatter.instance().getMessageId(this);
	}
}
