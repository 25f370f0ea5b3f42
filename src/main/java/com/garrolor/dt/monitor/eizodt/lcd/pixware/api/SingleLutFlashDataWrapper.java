/*
 * Bundles a two-dimensional LUT word array, the identifier bytes and the LUT number for one flash
 * write. Equality and hashing cover all three parts by content. The arrays are kept and returned
 * by reference, so changing them changes equality and hash results.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LutNumber;

import java.util.Arrays;

/**
 * Wrapper for lut data, lut identifier data and the lut number. The identifier data is kept as a plain
 * byte array.
 */
public class SingleLutFlashDataWrapper {

	private final Word[][] lutData;
	private final byte[] lutIdentifierData;
	private final LutNumber lutNumber;

	/**
	 * The lutParametersData argument is stored as the identifier data.
	 */
	public SingleLutFlashDataWrapper(final Word[][] lutData, final byte[] lutParametersData, final LutNumber lutNumber) {
		this.lutData = lutData;
		this.lutIdentifierData = lutParametersData;
		this.lutNumber = lutNumber;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SingleLutFlashDataWrapper other = (SingleLutFlashDataWrapper) obj;
		// LutNumber values are compared by reference, not with equals.
		if (this.lutNumber != other.lutNumber) {
			return false;
		}
		// deepEquals is needed because the LUT is an array of arrays. Plain equals would only
		// compare the outer references.
		if (!Arrays.deepEquals(this.lutData, other.lutData)) {
			return false;
		}
		if (!Arrays.equals(this.lutIdentifierData, other.lutIdentifierData)) {
			return false;
		}
		return true;
	}

	// Always empty.
	public final byte[] getCalibrationData() {
		// Returns a new zero-length array on each call.
		return new byte[0];
	}

	public final Word[][] getLutData() {
		return this.lutData;
	}

	public final byte[] getLutIdentifierData() {
		return this.lutIdentifierData;
	}

	public final LutNumber getLutNumber() {
		return this.lutNumber;
	}

	@Override
	public final int hashCode() {
		// lutNumber must not be null here. The array hashes accept null arrays.
		return Arrays.deepHashCode(this.lutData) + this.lutNumber.hashCode() + Arrays.hashCode(this.lutIdentifierData);
	}
}
