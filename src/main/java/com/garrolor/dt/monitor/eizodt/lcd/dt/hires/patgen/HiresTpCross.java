/*
 * Generates a 16x16 image with a 0x00 frame, two 0x80 diagonals and 0xFF elsewhere, placed at
 * address 0x0400.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

public class HiresTpCross extends AbstractHiresTestpattern {

	public HiresTpCross() {
		super(16, 16, 3, 0x0400);
	}

	@Override
	protected final byte[] doGetBaseData() {
		final byte[] data = new byte[getBaseHeight() * getBaseWidth()];
		int index = 0;
		// The loops fill column by column, which gives the same bytes as row order because each
		// rule is symmetric in x and y; at x = 3, y = 12, 16 - 12 = 4 = x + 1, so the value is
		// 0x80.
		for (int x = 0; x < getBaseWidth(); x++) {
			for (int y = 0; y < getBaseHeight(); y++) {
				byte value;
				if (x == 0 || x == getBaseWidth() - 1 || y == 0 || y == getBaseHeight() - 1) {
					value = 0x00;
				} else if (y == x || getBaseHeight() - y == x + 1) {
					value = (byte) 0x80;
				} else {
					value = (byte) 0xFF;
				}

				data[index++] = value;
			}
		}
		return data;
	}

	@Override
	public final TestpatternInfo getTestpatternInfo() {
		return new DefaultTestpatternInfo(TestpatternIdent.CROSS);
	}
}
