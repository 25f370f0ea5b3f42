/*
 * Shows square test patterns on a Pixware monitor by rewriting its LUT instead of sending an
 * image. Showing the pattern switches the monitor to its internal calibration picture and waits
 * until it answers again. It then fills every LUT entry with the background colour and sets the
 * square's entry to the foreground colour. Hiding the pattern removes the internal test pattern
 * and restores the original LUT. Requests to change the colour depth are ignored.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.PixwareSdk2RevEMonitor;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.testpattern.SquareTestpattern;

public class InternalPixwarePatternGenerator extends AbstractInternalPatternGenerator<PixwareSdk2RevEMonitor> {

	public InternalPixwarePatternGenerator(final PixwareSdk2RevEMonitor _monitor) {
		super(_monitor);
	}

	@Override
	public final PatternGeneratorType getPatternGeneratorType() {
		return PatternGeneratorType.INTERNAL;
	}

	@Override
	public final boolean isTestpatternSupported(final Testpattern _sdc) {
		// doDrawTestpattern casts to SquareTestpattern, so only that type is reported as
		// supported.
		return _sdc instanceof SquareTestpattern;
	}

	@Override
	public final void setColorDepth(final ColorDepth _value) {
		// not supported by this monitor/patgen type
	}

	@Override
	protected final void doDrawTestpattern(final Testpattern _sdc) throws ResourceException {
		assert (_sdc instanceof SquareTestpattern);
		final SquareTestpattern tpSquare = (SquareTestpattern) _sdc;
		try {
			// While hidden, nothing is drawn; doSetVisible(true) later draws the current pattern,
			// so a pattern set while hidden still appears.
			if (getPatternGeneratorState().isVisible()) {
				//
				// draw square
				//
				drawSquare(tpSquare.getFg(), tpSquare.getBg(), tpSquare.getPosition());
			}
		} catch (final FunctionException exc) {
			// A failed conversion from colour to LUT entry goes to LogHelper.assertFalse instead
			// of being thrown to callers.
			LogHelper.assertFalse(this, exc, "error calculating the needed entry in the target LUT");
		}
	}

	protected final void drawSquare(final ColorValue _foreground, final ColorValue _background, final MeasurementSquarePosition _position) throws ResourceException, FunctionException {
		Verify.notNull("originalLut", getOriginalLut());

		//
		// get DDLs that represent the specified colors in the calculated sdc depth 
		//
		final int[] fgDdl = getColorValue(_foreground);
		final int[] bgDdl = getColorValue(_background);

		//
		// initialize output data buffer with background color
		//
		final Word data[][] = createFilledWordArray(bgDdl, getMonitor().getGctFormat().getSize());

		//
		// set square color to current LUT position
		//
		final int pos = getPositionDdls().get(_position);
		// Row i of data belongs to element i of the colour values, and every row starts as
		// background. Only column pos changes; for example, a three-element foreground overwrites
		// data[0][pos], data[1][pos] and data[2][pos].
		for (int i = 0; i < fgDdl.length; i++) {
			data[i][pos] = new Word(Integer.valueOf(fgDdl[i]));
		}

		//
		// write calculated data into internal LUT
		//
		getMonitor().getLutAccess().doWriteLUT(data);
	}

	@Override
	protected final void doSetVisible(final boolean _visible) throws ResourceException {
		final PixwareSdk2RevEMonitor monitor = getMonitor();
		final long start;

		// After activation the code sleeps 2.5 s, then polls checkConnection every 250 ms before
		// it touches the LUT.
		if (_visible) {
			//
			// show calibration picture
			//
			monitor.activateInternalTestpattern(InternalTestpattern.CALIBRATION_PICTURE);

			//
			// delay for 2.5 seconds and then wait for the checkConnection method to succeed.
			//
			ThreadHelper.uninterruptableSleep(2500L);
			start = System.currentTimeMillis();
			while (!monitor.checkConnection()) {
				// The 30 s limit counts from after the 2.5 s sleep, so the whole wait can exceed
				// 32 s.
				if (((System.currentTimeMillis() - start) > 30000L)) {
					throw new ResourceException("Monitor did not respond within 30s when activating internal testpattern!");
				}
				ThreadHelper.uninterruptableSleep(250);
			}

			//
			// short delay before writing the LUT
			//
			ThreadHelper.uninterruptableSleep(250);

			doDrawTestpattern(getCurrentTestpattern());
		} else {
			//
			// remove test pattern
			//
			monitor.activateInternalTestpattern(InternalTestpattern.REMOVE_TESTPATTERN);

			// short delay before restoring the original LUT
			ThreadHelper.uninterruptableSleep(250);
			// The order is the reverse of showing: first the pattern is removed, then comes a
			// short pause, then the LUT is restored.
			resetToOriginalLut();
		}
	}
}
