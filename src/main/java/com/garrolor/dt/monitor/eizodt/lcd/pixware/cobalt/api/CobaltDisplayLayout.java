package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.logging.LogHelper;

/**
 * Enumeration of the different available display layouts and their associated text values.
 */
public enum CobaltDisplayLayout {
	
	/**
	 * Layout numbers are single bits (1, 2, 4, 8). fromValue only matches exact values, so a
	 * combined value such as 0x03 falls back to SINGLE_MAIN.
	 */
	SINGLE_MAIN(0x01), PIP(0x02), SIDE_BY_SIDE(0x04), POP_5(0x08);
	
	private long layoutNumber;
	
	
	private CobaltDisplayLayout(final long layoutNumber) {
		this.layoutNumber = layoutNumber;
	}
	
	
	public final String getLabelId() {
		// The constant name is the key suffix, e.g. "cobaltDisplayLayout.PIP", so renaming a
		// constant changes its label key.
		return "cobaltDisplayLayout." + toString();
	}
	
	
	public final long getLayoutNumber() {
		return layoutNumber;
	}
	
	
	/**
	 * Returns the CobaltDisplayLayout associated to the passed long number.
	 *
	 * @param value The input value.
	 * @return The CobaltDisplayLayout for the give value. If there is no such value in the enum, SINGLE_MAIN is returned.
	 */
	public static final CobaltDisplayLayout fromValue(final long value) {
		for (final CobaltDisplayLayout layout : values()) {
			if (layout.getLayoutNumber() == value) {
				return layout;
			}
		}
		
		// Unknown values are logged, not thrown, so callers always get a layout.
		LogHelper.warn(CobaltDisplayLayout.class, "Unknown CobaltDisplayLayout value: %s, returning SINGLE_MAIN", value);
		return SINGLE_MAIN;
	}
	
}
