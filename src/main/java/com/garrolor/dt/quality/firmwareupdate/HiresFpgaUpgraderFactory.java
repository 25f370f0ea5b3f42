/*
 * Chooses the FPGA upgrader implementation for a hires monitor from the monitor's runtime type.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.awt.Rectangle;

import org.eclipse.swt.widgets.Shell;

public final class HiresFpgaUpgraderFactory {
	private HiresFpgaUpgraderFactory() {
		//supressing default contructor to prevent instantiation
	}
	
	/**
	 * The instanceof checks run in order, so a monitor that is a GX1030 gets the GX1030 upgrader
	 * even if it is also a LaDisPro. Only the default upgrader receives the pattern generator and
	 * rectangle; the two specialized ones get just the monitor and shell. A null monitor fails
	 * both checks and falls through to the default.
	 */
	public static HiresFpgaUpgrader createHiresFpgaUpgrader(final HiresLCD monitor, 
			                                                final PatternGenerator patternGenerator, 
			                                                final Shell shell,
			                                                final Rectangle rectangle) {
		if(monitor instanceof GX1030) {
			return new GX1030FpgaUpgrader((GX1030) monitor, shell);
		} else if(monitor instanceof LaDisPro) {
			return new LaDisProFpgaUpgrader((LaDisPro) monitor, shell);
		} else {
			// all other monitors use the default upgrader
			return new DefaultHiresFpgaUpgrader(monitor, patternGenerator, shell, rectangle);
		}
	}
}
