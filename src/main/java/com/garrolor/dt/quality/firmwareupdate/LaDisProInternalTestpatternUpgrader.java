/*
 * Supplies the LA-Dis Pro details that the base internal test pattern upgrader needs. These are
 * the patterns to generate, the panel size, and the flash page size. They also include page-based
 * address arithmetic, the header layout and the transfer itself. Addresses count flash pages from
 * START_PAGE, and each pattern is placed on whole 4 KiB sectors of 16 address units. flashData
 * prepares the monitor, then draws each screen-sized chunk with the pattern generator and tells
 * the monitor to take it into the TESTPATTERNS target. It always cleans up the preparation job
 * afterwards.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternParameters;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProFlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProInternalTestpatternHeader;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProInternalTestpatternParameters;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.DataTestpattern;
import com.garrolor.dt.quality.job.JobPrepareHiresLandscapeTestpattern;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LaDisProInternalTestpatternUpgrader extends AbstractInternalTestpatternUpgrader {

	/**
	 * START_PAGE is the address that corresponds to index 0 of the flash data array; see
	 * getArrayIndexFromStartAddress.
	 */
	private static final int START_PAGE = 256;
	private static final int BYTES_PER_SECTOR = 4 * 1024;
	/**
	 * This is the number of address units one 4 KiB sector advances the address by.
	 */
	private static final int SECTOR_SIZE = 16;

	/**
	 * All three are read once from the monitor in the constructor and never change.
	 */
	private final int screenWidth, screenHeight, pageSize;

	public LaDisProInternalTestpatternUpgrader(LaDisPro lp) throws ResourceException {
		super(lp);
		Rectangle panelRect = lp.getNativePanelResolution();
		screenWidth = panelRect.width;
		screenHeight = panelRect.height;

		// The flash page size serves both as the data block size and as the multiplier converting
		// addresses to array indexes.
		pageSize = lp.getFlashAccess().getFlashPageSize();
	}

	@Override
	protected final List<ImageGenerationParameters> createParameterList() {

		List<ImageGenerationParameters> list = new ArrayList<>();

		// Sizes are the generated pattern sizes, not the screen size. createInternalParameters
		// derives the replication from them. On a 2560 × 1600 panel, TG18-OIQ gives 0/0, Grayramp
		// gives 0/1599, Special QC gives 1/1 and each 1 × 1 field gives 2559/1599.
		list.add(new ImageGenerationParameters(TestpatternIdent.TG18_OIQ, "TG18-OIQ", 2560, 1600, false));
		list.add(new ImageGenerationParameters(TestpatternIdent.GRAYRAMP, "Grayramp", 2560, 1, false));
		list.add(new ImageGenerationParameters(TestpatternIdent.VERILUM, "Special QC", 1280, 800, false));
		list.add(new ImageGenerationParameters(TestpatternIdent.FLATWHITEFIELD, "White", 1, 1, false));
		list.add(new ImageGenerationParameters(TestpatternIdent.FLATGRAY50FIELD, "50% Gray", 1, 1, false));
		list.add(new ImageGenerationParameters(TestpatternIdent.FLATBLACKFIELD, "Black", 1, 1, false));

		return list;
	}

	@Override
	protected final int getScreenWidth() {
		return screenWidth;
	}

	@Override
	protected final int getScreenHeight() {
		return screenHeight;
	}

	@Override
	protected final int getPatternAlignment() {
		// Evaluates to 16 × 256 = 4096.
		return SECTOR_SIZE * 256;
	}

	@Override
	protected final int getFlashDataBlockSize() {
		return pageSize;
	}

	@Override
	protected final int updateAddress(int addr, int length) {
		// Ceiling division to whole sectors. For example, length 10000 gives (10000 + 4095) / 4096
		// = 3 sectors, so the address advances by 48.
		int numSector = ((length + BYTES_PER_SECTOR) - 1) / BYTES_PER_SECTOR;
		return addr + numSector * SECTOR_SIZE;
	}

	@Override
	protected final int getArrayIndexFromStartAddress(int startAddr) {
		// For example, initAddress() = 272 maps to index 16 × pageSize, so everything before that
		// index belongs to the sector at START_PAGE.
		return (startAddr - START_PAGE) * getFlashDataBlockSize();
	}

	@Override
	protected final int initAddress() {
		// The first pattern starts one sector after START_PAGE, at 256 + 16 = 272.
		return START_PAGE + SECTOR_SIZE;
	}

	@Override
	protected final LaDisInternalTestpatternParameters createInternalParameters(
			ImageGenerationParameters params, int length, int addr) throws ResourceException {

		String name = params.getIdentifierString();

		// Integer division, stored as the repeat count minus one. A pattern larger than the screen
		// yields -1, and a zero pattern dimension would throw ArithmeticException.
		int verticalMultiplication = getScreenHeight() / params.getHeight() - 1;
		int horizontalMultiplication = getScreenWidth() / params.getWidth() - 1;

		return new LaDisProInternalTestpatternParameters(name,
				addr,
				horizontalMultiplication,
				verticalMultiplication);
	}

	@Override
	protected final byte[] getHeaderData(Map<String, LaDisInternalTestpatternParameters> params) {
		/* the header is written as 16-bit words with swapped byte order */
		Map<String, LaDisProInternalTestpatternParameters> specializedParams = new LinkedHashMap<>();

		// Only LA-Dis Pro parameter entries are passed on. The LinkedHashMap keeps the order in
		// which the input map yields them.
		for (Map.Entry<String, LaDisInternalTestpatternParameters> e : params.entrySet()) {
			if (e.getValue() instanceof LaDisProInternalTestpatternParameters) {
				specializedParams.put(e.getKey(), (LaDisProInternalTestpatternParameters) e.getValue());
			}
		}

		LaDisProInternalTestpatternHeader header = new LaDisProInternalTestpatternHeader(specializedParams);

		byte[] data = header.toByteArray();
		byte[] oldData;
		// Swapping works on byte pairs, so an odd-length header gets one trailing zero byte.
		if (data.length % 2 == 0) {
			oldData = data;
		} else { //create array of even size
			oldData = new byte[data.length + 1];
			System.arraycopy(data, 0, oldData, 0, data.length);
			oldData[data.length] = 0;
		}

		byte[] bigEndianData = new byte[oldData.length];

		// For example, header bytes A B C are padded to A B C 0 and written as B A 0 C.
		for (int i = 0; i < oldData.length; i += 2) { //swap odd and even bytes in oldData for bigEndianData
			bigEndianData[i] = oldData[i + 1];
			bigEndianData[i + 1] = oldData[i];
		}

		return bigEndianData;
	}

	/**
	 * Transfers the data block by block via transferConfigData(int, ConfigTarget.TESTPATTERNS, int, int),
	 * displaying each block on the screen before it is transferred.
	 */
	@Override
	protected final void flashData(byte[] flashData) throws ResourceException, TimingSwitchFailedException {
		final int totalDataLen = flashData.length;
		final int lineWidth = getScreenWidth();
		// One block fills the whole screen at one byte per pixel.
		final int blockSize = getScreenWidth() * getScreenHeight();
		int curDataLen = 0;
		int blockNumber = 0;
		byte[] curData = null;

		LogHelper.info(this, "Flashing testpattern data.");

		// The monitor is prepared for landscape test patterns before any block is drawn. The
		// finally block undoes this preparation even if a transfer throws.
		JobPrepareHiresLandscapeTestpattern tpPrep = new JobPrepareHiresLandscapeTestpattern(getMonitor(), getMonitor().getPatternGenerator(), null);
		tpPrep.prepareMonitor();

		try {
			/* transfer testpattern data and attributes */
			while (curDataLen < totalDataLen) {
				// Every block is a full screen except possibly the last, which holds only the
				// remaining bytes.
				int curBlockLen = Math.min(totalDataLen - curDataLen, blockSize);

				curData = extractPictureData(flashData, curDataLen, curBlockLen);

				// Drawing the block with the screen width as line width must happen before the
				// transfer, because the monitor takes the data from the displayed picture.
				getMonitor().getPatternGenerator().draw(new DataTestpattern(curData, Integer.valueOf(lineWidth)));

				getMonitor().getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);

				/* send one block */
				((LaDisPro) getMonitor()).transferConfigData(blockNumber++, HiresLCD.ConfigTarget.TESTPATTERNS, curData.length, lineWidth);

				/* increase continuous block position */
				curDataLen += curBlockLen;

				// Integer division truncates both figures to whole kilobytes.
				LogHelper.info(this, "%d of %d Kilobytes written.",
						Integer.valueOf(curDataLen / 1024),
						Integer.valueOf(totalDataLen / 1024));
			}
			// The internal pattern generator is reset only after every block has been sent; an
			// exception skips the reset but not the cleanup.
			getMonitor().resetInternalPatternGenerator();
		} finally {
			tpPrep.cleanUp(false);
		}
	}

	@Override
	protected final byte[] extractPictureData(byte[] testpatternData, int startAddr, int length) {
		// Returns a new array, so the caller can hand it on without sharing the source buffer.
		byte[] ret = new byte[length];
		System.arraycopy(testpatternData, startAddr, ret, 0, length);
		return ret;
	}

	protected final LaDisProFlashAccess getFlashAccess() throws ResourceException {
		// The cast assumes this monitor's flash access is the LA-Dis Pro variant; any other type
		// would throw ClassCastException.
		return (LaDisProFlashAccess) getMonitor().getFlashAccess();
	}

}
