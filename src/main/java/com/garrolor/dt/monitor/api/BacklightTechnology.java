/*
 * Backlight kinds returned by Backlight.getBacklightTechnology, including an UNKNOWN constant.
 */
package com.garrolor.dt.monitor.api;

public enum BacklightTechnology {
	CCFL, LED, PLANON, UNKNOWN;
}
