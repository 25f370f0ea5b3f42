/*
 * Holds a code bank number together with the sector bytes to erase; the array is stored and
 * returned as passed, without copying.
 */
package com.garrolor.dt.monitor.eizodt.api;

public class CodeBank {

	private final byte number;

	private final byte[] sectorsToErase;

	public CodeBank(final byte number, final byte[] sectorsToErase) {
		this.number = number;
		this.sectorsToErase = sectorsToErase;
	}

	public final byte getNumber() {
		return this.number;
	}

	public final byte[] getSectorsToErase() {
		return this.sectorsToErase;
	}

}
