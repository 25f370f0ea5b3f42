/*
 * Flattens a three-channel colour LUT into one array for flash, with one LUT_FLASH_SIZE block per
 * channel and each value shifted left by two bits.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;

public class Or2MpLutAccessCallback implements HiresLutAccess.HiresLutAccessCallback {
	static final int LUT_FLASH_SIZE = 1024;

	Or2MpLutAccessCallback() {}

	@Override
	public GctFormat getGctFormatForProgramming() {
		return null;
	}

	@Override
	public final int getLutMemorySize() {
		return 3 * 2048;
	}

	@Override
	public int getLutRamSize() {
		return LUT_FLASH_SIZE;
	}

	@Override
	public Word[] getRawDataFromColorLut(Word[]... currentColorLut) {
		Word[] rawData = new Word[3 * LUT_FLASH_SIZE];
		for (int channel = 0; channel < 3; channel++) {
			// each channel starts at its own block of LUT_FLASH_SIZE entries
			int index = channel * LUT_FLASH_SIZE;
			for (Word w : currentColorLut[channel]) {
				// A shift left by 2 multiplies by 4, so 255 becomes 1020; the input needs at least
				// three arrays of at most 1024 entries, and slots that a shorter channel does not
				// reach stay null.
				rawData[index++] = new Word(w.getValue().intValue() << 2);
			}
		}
		return rawData;
	}
}
