/*
 * Generates a single 16-pixel row of grey levels rising in equal steps, stored at address 0 with
 * flash structure version 3.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

public class HiresTp16GreyBars extends AbstractHiresTestpattern {

	public HiresTp16GreyBars() {
		super(1, 16, 3, 0x00);
	}

	@Override
	public final byte[] doGetBaseData() {
		final byte[] data = new byte[getBaseWidth()];

		int value = 0x00;
		// 256 / 16 + 1 = 17, so the row runs 0, 17, 34 and so on up to 255.
		final int stepSize = 256 / data.length + 1;
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (value & 0xFF);
			value += stepSize;
		}
		return data;
	}

	@Override
	public final TestpatternInfo getTestpatternInfo() {
		return new DefaultTestpatternInfo(TestpatternIdent.GRAYBARS);
	}
}
