package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.io.IOException;

/**
 * Implementation of the {@link HiresPatternGenerator} which uses a single input only; the pattern is written to and
 * drawn from one flash sector.
 * 
 */
public class HiresSingleInputPatternGenerator extends AbstractHiresPatternGenerator {

	public HiresSingleInputPatternGenerator(final HiresLCD monitor) {
		super(monitor);
	}

	@Override
	protected final void doDraw(final FlashSector flashSector, final int offset, final int origWidth,
			final int origHeight) throws ResourceException {
		// Clamped at 0 so a base pattern wider than half the panel is not sent as -1. The vertical
		// factor has no clamp. Example: 1080 rows and 9 base rows gives 1080/9 - 1 = 119.
		final Word horzRepFactor = new Word(Math.max(0, (getHorizontalPanelResolution() / (2 * origWidth) - 1)));
		final Word vertRepFactor = new Word(getVerticalPanelResolution() / origHeight - 1);
		drawPattern((byte) 0, horzRepFactor, vertRepFactor, flashSector, offset);
	}

	@Override
	protected final void writePatternToFlash(final HiresTestpattern hiresTestpattern) throws ResourceException {
		try {
			// The whole unsplit pattern goes to the pattern's own sector and address.
			getMonitor().getFlashAccess().writeFlashData(hiresTestpattern.getFlashSector(), hiresTestpattern.getAddress(),
					hiresTestpattern.createData());
		} catch (final IOException e) {
			throw new ResourceException(e);
		}

    }

	/**
	 * Draws the data for the given pattern from flash on the panel
	 * 
	 * @param displayPage
	 * @param horizontalFactor
	 * @param verticalFactor
	 * @param flashSector
	 * @param offset
	 * 
	 * @throws ResourceException
	 */
	private void drawPattern(final byte displayPage, final Word horizontalFactor, final Word verticalFactor,
			final FlashSector flashSector, final int offset) throws ResourceException {

		// Repeat factors are sent high byte first. This frame carries no offset and no dual-input
		// byte. The offset parameter is not used here.
		byte[] cmd = { CMD_DRAW_TESTPATTERN, displayPage, horizontalFactor.getHighByte(), horizontalFactor.getLowByte(),
				verticalFactor.getHighByte(), verticalFactor.getLowByte(),
				segment(getMonitor().getFlashAccess(), flashSector) };

		getProtocol().generalCommand(cmd, 6000);

	}
}
