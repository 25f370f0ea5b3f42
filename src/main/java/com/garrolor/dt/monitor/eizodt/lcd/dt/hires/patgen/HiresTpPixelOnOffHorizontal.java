/*
 * Single-row pattern of alternating full and zero bytes, sized to the panel width passed in and
 * tagged with the PIXEL_ON_OFF_HORIZONTAL ident.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Rectangle;

public class HiresTpPixelOnOffHorizontal extends AbstractHiresTestpattern {

	/**
	 * The resolution must not be null; only its width is used.
	 */
	public HiresTpPixelOnOffHorizontal(final Rectangle nativePanelResolution) {
		// One row as wide as the panel, so every column keeps its own pixel when the row is
		// stretched down the panel. Flash structure version 6, at address 0x800.
		super(1, nativePanelResolution.width, 6, 0x800);
	}

	@Override
	protected final byte[] doGetBaseData() {
		// Columns alternate white and black, starting with white in column 0.
		final byte[] data = new byte[getBaseWidth()];
		for (int x = 0; x < data.length; x++) {
			// E.g. a width of 5 gives FF 00 FF 00 FF, so an odd width ends on white.
			data[x] = (x % 2 == 0) ? (byte) 0xFF : 0x00;
		}
		return data;
	}

	@Override
	public final TestpatternInfo getTestpatternInfo() {
		return new DefaultTestpatternInfo(TestpatternIdent.PIXEL_ON_OFF_HORIZONTAL);
	}
}
