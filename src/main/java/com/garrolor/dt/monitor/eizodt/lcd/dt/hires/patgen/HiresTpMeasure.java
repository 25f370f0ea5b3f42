/*
 * Uses the square pattern with a 0xFF centre on a 0x00 background, placed at address 0x200 with
 * flash structure version 6 and sized from the given panel resolution.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Rectangle;

public class HiresTpMeasure extends AbstractHiresTpSquare {

	public HiresTpMeasure(final Rectangle nativePanelResolution) {
		super((byte) 0x00, (byte) 0xFF, 6, 0x200, nativePanelResolution);
	}

	@Override
	public final TestpatternInfo getTestpatternInfo() {
		return new DefaultTestpatternInfo(TestpatternIdent.MEASURE);
	}
}
