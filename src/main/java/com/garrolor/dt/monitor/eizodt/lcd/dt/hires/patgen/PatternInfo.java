/*
 * Pairs a HiresTestpattern class with an argument array; the varargs array is stored as passed, so
 * later changes to it show through getParameters.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

class PatternInfo {

	private final Object[] parameters;
	private final Class<? extends HiresTestpattern> patternClass;

	public PatternInfo(final Class<? extends HiresTestpattern> patternClass, final Object... parameters) {
		this.parameters = parameters;
		this.patternClass = patternClass;
	}

	public final Object[] getParameters() {
		return parameters;
	}

	public final Class<? extends HiresTestpattern> getPatternClass() {
		return patternClass;
	}
}
