/*
 * Drives a two-input high-resolution monitor whose pattern is stored as two half images.
 * writePatternToFlash splits the pattern, writing the left halves to TEST_PATTERN_1 and the right
 * halves to TEST_PATTERN_1_EVEN. doDraw then sends one draw command for each of the two
 * neighbouring flash segments, with repeat factors scaled to half the panel width.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.io.IOException;

/**
 * Implementation of the {@link HiresPatternGenerator} by using the dual input interface.
 * 
 */
public class HiresDualInputPatternGenerator extends AbstractHiresPatternGenerator {

	public HiresDualInputPatternGenerator(final HiresLCD monitor) {
		super(monitor);
	}

	@Override
	protected final void doDraw(final FlashSector flashSector, final int offset, final int origWidth,
			final int origHeight) throws ResourceException {
		// Each half image covers half the panel: a 2048-pixel-wide panel with a 16-wide pattern
		// gives 2048 / 2 / 16 - 1 = 63.
		final Word horzRepFactor = new Word(getHorizontalPanelResolution() / 2 / origWidth - 1);
		final Word vertRepFactor = new Word(getVerticalPanelResolution() / origHeight - 1);
		final FlashAccess flashAccess = getMonitor().getFlashAccess();
		// draw both subpatterns, one per FPGA
		draw((byte) 0, horzRepFactor, vertRepFactor, segment(flashAccess, FlashSector.TEST_PATTERN_1), offset, 2);
		draw((byte) 0, horzRepFactor, vertRepFactor, (byte) (segment(flashAccess, FlashSector.TEST_PATTERN_1) + 1), offset,
				1);

	}

	@Override
	protected final void writePatternToFlash(final HiresTestpattern hiresTestpattern) throws ResourceException {
		assert getMonitor().getNumberOfInputChannels() == 2;
		final byte[][] splittedData = hiresTestpattern.createSplittedData();
		assert splittedData.length == 2;

		hiresTestpattern.getFlashSector();

		try {
			// Both halves are written to the same address from getAddress, each in its own sector;
			// an IOException from either write is rethrown as ResourceException.
			getMonitor().getFlashAccess().writeFlashData(FlashSector.TEST_PATTERN_1, hiresTestpattern.getAddress(),
					splittedData[0]);
			getMonitor().getFlashAccess().writeFlashData(FlashSector.TEST_PATTERN_1_EVEN, hiresTestpattern.getAddress(),
					splittedData[1]);
		} catch (final IOException e) {
			throw new ResourceException(e);
		}

    }

	/**
	 * Draw the splitted Data on the panel.
	 * 
	 * @param displayPage
	 * @param horzinc
	 * @param vertinc
	 * @param baseSegment
	 * @param interlacing
	 * @param useDualInputMode
	 * @throws ResourceException 
	 */
	private void draw(final byte displayPage, final Word horzinc, final Word vertinc, final byte baseSegment,
			final int interlacing, final int useDualInputMode) throws ResourceException {
		// The offset is sent as one byte in 512-byte units, so an offset of 0x0400 is sent as 2.
		byte[] cmd = { CMD_DRAW_TESTPATTERN, displayPage, horzinc.getHighByte(), horzinc.getLowByte(),
				vertinc.getHighByte(), vertinc.getLowByte(), baseSegment, (byte) (interlacing / 512),
				(byte) useDualInputMode };
		getProtocol().generalCommand(cmd, 6000);
	}
}
