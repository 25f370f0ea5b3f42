/*
 * Chooses the luminance correction and its correction block generator from the monitor's runtime
 * type. createLuminanceCorrection builds the generator from the setting's bounds and offset,
 * decides whether the center serves as reference, and wraps both in a LaDisPro or HiRes
 * correction. The instanceof checks run in a fixed order, so the first matching type decides.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ecb160x.AbstractECB160xMonitor;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrection.CorrectionBlockGenerator;

import java.awt.Rectangle;

public final class LuminanceCorrectionFactory {

	private LuminanceCorrectionFactory() {
		super();
	}

	public static final LuminanceCorrection createLuminanceCorrection(final LuminanceCorrectionData luminanceCorrectionData,
			final Monitor monitor) throws ResourceException {

		CorrectionBlockGenerator correctionBlockGenerator = createCorrectionBlockGenerator(monitor,
				luminanceCorrectionData.getSetting());

		boolean useCenterAsReference = isUseCenterAsReferenceEnabled(monitor);

		// LaDisPro monitors get LaDisProLuminanceCorrection, whose computeOnlyParamA casts the
		// generator to LaDisProCorrectionBlockGenerator, which the LaDisPro branches below supply.
		// All other monitors get HiResLuminanceCorrection.
		if (monitor instanceof LaDisPro) {
			return new LaDisProLuminanceCorrection(luminanceCorrectionData, correctionBlockGenerator,
					useCenterAsReference);
		} else {
			return new HiResLuminanceCorrection(luminanceCorrectionData, correctionBlockGenerator, useCenterAsReference);
		}
	}

	public static CorrectionBlockGenerator createCorrectionBlockGenerator(Monitor monitor,
			LuminanceCorrectionSetting setting) {
		Rectangle dimension = setting.getBounds();
		if (monitor instanceof Scd56800) {
			return new Scd56800CorrectionBlockGenerator(dimension.width, dimension.height);
		} else if (monitor instanceof GX1030) {
			return new GX1030CorrectionBlockGenerator(dimension.width, dimension.height);
		} else if (monitor instanceof AbstractECB160xMonitor) {
			return LaDisProCorrectionBlockGenerator.create8MpSinglePictureCorrectionBlockGenerator(setting
					.getOffsetLaDisPro());
		} else if (monitor instanceof LaDisPro) {
			int offset = setting.getOffsetLaDisPro();
			// The pixel count picks the layout: 3840x2160 = 8294400 selects the 8 MP generator,
			// while 2560x1600 = 4096000 selects the 4 MP one.
			if (dimension.width * dimension.height >= 8000000) {
				// 8mp
				return LaDisProCorrectionBlockGenerator.create8MpCorrectionBlockGenerator(offset);
			} else {
				// below 8mp
				return LaDisProCorrectionBlockGenerator.create4MpCorrectionBlockGenerator(offset);
			}
		} else {
			return new HiresCorrectionBlockGenerator(dimension.width, dimension.height);
		}
	}

	public static boolean isUseCenterAsReferenceEnabled(final Monitor monitor) throws ResourceException {

		// The system property overrides the monitor default. Any value other than auto goes
		// through Boolean.parseBoolean, so only a case-insensitive "true" enables center
		// reference.
		String centerReferenceProperty = System.getProperty("luminanceCorrection.useCenterAsReference", "auto");

		if (centerReferenceProperty.equals("auto")) {
			return getUseCenterAsReferenceDefaultForMonitor(monitor);
		} else {
			return Boolean.parseBoolean(centerReferenceProperty);
		}
	}

	private static boolean getUseCenterAsReferenceDefaultForMonitor(final Monitor monitor) throws ResourceException {

		if (monitor instanceof HiresLCD) {

			// 06 is an octal literal equal to 6. Only HiresLCD monitors with this board type
			// default to center reference.
			if (((HiresLCD) monitor).getBoardType() == 06) {
				// center based reference only for board type 6
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
