/*
 * Internal monitor test patterns; REMOVE_TESTPATTERN returns the monitor to normal display.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

public enum InternalTestpattern {
	BLACK,
	BLUE_SOLID,
	CALIBRATION_PICTURE,
	COLORBARS,
	FIFTY_PERCENT_GRAY,
	GRAYBARS,
	GREEN_SOLID,
	GRID,
	RED_SOLID,
	/** this means normal mode */
	REMOVE_TESTPATTERN,
	WHITE
}
