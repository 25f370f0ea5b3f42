/*
 * Two identifiers, EVEN and ODD, for telling Hires FPGAs apart.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public enum HiresFpgaIdentifier {
	EVEN, ODD;
}
