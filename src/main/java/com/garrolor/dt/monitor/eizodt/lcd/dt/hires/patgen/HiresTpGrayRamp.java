/*
 * Gray ramp pattern for the base class: a single row whose bytes rise linearly with the column,
 * tagged with the GRAYRAMP ident.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

public class HiresTpGrayRamp extends AbstractHiresTestpattern {

	public HiresTpGrayRamp() {
		// One row of 512 bytes, flash structure version 6, at address 0x600. Only panels whose
		// width is a multiple of 512 can show it.
		super(1, 512, 6, 0x600);
	}

	@Override
	protected final byte[] doGetBaseData() {
		// Gray rises from 0 to 255 from left to right, each level two columns wide.
		final byte[] data = new byte[getBaseWidth()];
		for (int i = 0; i < data.length; i++) {
			// With 512 bytes: i = 0 and 1 give 0, i = 2 gives 1, and i = 511 gives 511 * 256 / 512
			// = 255, stored as byte -1, which is the bit pattern 0xFF.
			data[i] = (byte) (i * 256 / data.length);
		}
		return data;
	}

	@Override
	public final TestpatternInfo getTestpatternInfo() {
		return new DefaultTestpatternInfo(TestpatternIdent.GRAYRAMP);
	}
}
