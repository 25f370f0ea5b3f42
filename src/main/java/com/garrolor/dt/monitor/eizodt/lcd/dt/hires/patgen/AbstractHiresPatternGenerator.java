/*
 * Draws test patterns on a high-resolution LCD from images stored in the monitor's flash. draw
 * maps an identifier to a PatternInfo through a lazily built map and instantiates the pattern.
 * When the identifier changes, it compares the pattern's flash structure version with the version
 * record at offset 0x100 of the pattern's flash sector. If the stored record is older or invalid,
 * both test-pattern sectors are erased and every known pattern is rewritten through
 * writePatternToFlash before the subclass shows it through doDraw. Visibility and dispose go
 * through the DISPLAY_PAGE register. Sector versions are cached, so flash is read at most once per
 * sector until a rewrite replaces the cache.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.AbstractPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.Testpattern;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class AbstractHiresPatternGenerator extends AbstractPatternGenerator implements HiresPatternGenerator {

	/**
	 * Filled on first use by getPatternInfos, which fixes the panel resolution at that moment into
	 * the measure and pixel patterns.
	 */
	private Collection<PatternInfo> patternInfos;
	private final HiresLCD monitor;
	/**
	 * Sector-to-version cache taken from flash reads or rewrites, holding -1 for a missing or
	 * corrupt record.
	 */
	private Map<FlashSector, Integer> sectorVersions;
	private String currentPatternIdentifier;
	/**
	 * Maps identifier to PatternInfo, built once by creating each pattern to ask it for its
	 * identifier.
	 */
	private Map<String, PatternInfo> testpatternMap;

	public AbstractHiresPatternGenerator(HiresLCD monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void dispose() throws ResourceException {
		// Writes 0, the same value that doSetVisible(false) writes.
		getControlRegister().setValue(0L);
	}

	@Override
	public final void draw(String identifier) throws ResourceException {
		Verify.notNull("identifier", identifier);
		PatternInfo patternInfo = getTestpatternMap().get(identifier);
		if (patternInfo == null) {
			LogHelper.warn(this,  "Can't draw testpattern with %s", identifier);
			return;
		}
		// Drawing the current identifier again skips the flash check and only shows the generator
		// if it was hidden.
		if (identifier.equals(getCurrentPatternIdentifier())) {
			// Restore testpattern
			if (!getPatternGeneratorState().isVisible()) {
				setPatternGeneratorState(PatternGeneratorState.VISIBLE);
			}
		} else {
			// Each switch creates a fresh pattern instance; the flash version check happens inside
			// drawTestpattern.
			Object patternObject = ObjectFactory.createObject(patternInfo.getPatternClass(), patternInfo.getParameters());
			drawTestpattern((HiresTestpattern)patternObject);
			// Runs only after drawTestpattern returns, so an exception there keeps the previous
			// identifier.
			setCurrentPatternIdentifier(identifier);
		}
	}

	@Override
	public final ColorType getColorType() {
		return getMonitor().getMonitorColorType();
	}

	@Override
	public final String getCurrentPatternIdentifier() {
		return currentPatternIdentifier;
	}

	@Override
	public final PatternGeneratorSetting getPatternGeneratorSetting() {
		LogHelper.warn(this, "PatternGeneratorSetting is not used for %s, returning null", getClass().getSimpleName());
		return null;
	}

	/**
	 * @return {@link com.garrolor.dt.commons.patterngenerator.PatternGeneratorType#INTERNAL}
	 */
	@Override
	public final PatternGeneratorType getPatternGeneratorType() {
		return PatternGeneratorType.INTERNAL;
	}

	@Override
	public double getPerformanceFactor() {
		return 1;
	}

	@Override
	public final Collection<String> getPossibleTestpatternIdentStrings() {
		return getTestpatternMap().keySet();
	}

	@Override
	public final boolean isTestpatternSupported(Testpattern testpattern) {
		return getPossibleTestpatternIdentStrings().contains(testpattern.getTestpatternInfo().getIdentifier());
	}

	@Override
	public final void setColorDepth(ColorDepth colorDepth) {
		// Not supported
	}

	@Override
	public final void setMeasurementDevicePlacementActive(boolean active) {
		// Not needed here
	}

	@Override
	public void setPatternGeneratorSetting(PatternGeneratorSetting patternGeneratorSetting) {
		// Not needed here
	}

	public final byte segment(FlashAccess flashAccess, FlashSector area) {
		// Gives the sector index of the area's start address; for example, address 0x30000 with
		// sector size 0x10000 gives 3. Only the low 8 bits are kept, so index 256 wraps to 0.
		int segmentIndex = flashAccess.getArea(area).getAddress() / flashAccess.getSectorSize();
		return (byte) (segmentIndex & 0xff);
	}

	protected abstract void doDraw(FlashSector flashSector, int address, int width, int height) throws ResourceException;

	@Override
	protected final Testpattern doDraw(Testpattern testpattern) throws ResourceException {
		draw(testpattern.getTestpatternInfo().getIdentifier());
		// The identifier drives the draw, and the returned pattern is whatever the base class
		// reports as current.
		return getCurrentTestpattern();
	}

	@Override
	protected void doSetCursorVisible(boolean b) {
		// Nothing to do here
	}

	@Override
	protected void doSetTopMost(boolean b) {
		// Nothing to do here
	}

	@Override
	protected final void doSetVisible(boolean visible) throws ResourceException {
		getControlRegister().setValue(visible ? 0x04L : 0x00L);
	}

	protected final int getHorizontalPanelResolution() {
		return getMonitor().getNativePanelResolution().width;
	}

	protected final HiresLCD getMonitor() {
		return monitor;
	}

	protected final EizoDtHiResProtocol getProtocol() {
		return getMonitor().getCommProtocol(EizoDtHiResProtocol.class);
	}

	protected final int getVerticalPanelResolution() {
		return getMonitor().getNativePanelResolution().height;
	}

	protected abstract void writePatternToFlash(HiresTestpattern testpattern) throws ResourceException;

	private void createPatternInFlash() throws ResourceException {
		Map<FlashSector, Integer> newVersions = new EnumMap<>(FlashSector.class);
		try {
			// Both sectors are erased before any pattern is written, so a failure partway through
			// leaves them partly written while the cache still holds the old versions.
			getMonitor().getFlashAccess().eraseFlashSector(FlashSector.TEST_PATTERN_1);
			getMonitor().getFlashAccess().eraseFlashSector(FlashSector.TEST_PATTERN_1_EVEN);
		} catch (IOException e) {
			throw new ResourceException(e);
		}
		for (PatternInfo info : getTestpatternMap().values()) {
			Object patternObject = ObjectFactory.createObject(info.getPatternClass(), info.getParameters());
			HiresTestpattern testpattern = (HiresTestpattern)patternObject;

			writePatternToFlash(testpattern);
			FlashSector newPatternInSector = testpattern.getFlashSector();
			// Several patterns may share a sector, and the highest version wins; for example,
			// versions 2 and 3 in one sector record 3.
			if (newVersions.containsKey(newPatternInSector)) {
				newVersions.put(
						newPatternInSector,
						Math.max(testpattern.getFlashStructureVersion(), newVersions.get(newPatternInSector)));
			} else {
				newVersions.put(newPatternInSector, testpattern.getFlashStructureVersion());
			}
		}
		for (Map.Entry<FlashSector, Integer> flashSectorVersionsEntry : newVersions.entrySet()) {
			// The record is 4 little-endian bytes, the version as a short followed by the CRC16 of
			// those two bytes, which is the layout getSectorVersion reads back.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.mark();
			buffer.putShort((short)(int) flashSectorVersionsEntry.getValue());
			// putShort left the position at 2; reset returns it to 0 so the two version bytes can
			// be read for the CRC, and get leaves the position at 2 for the CRC write.
			buffer.reset();
			byte[] tmp = new byte[2];
			buffer.get(tmp);
			short crc = CRC.calcCRC16(tmp);
			buffer.putShort(crc);
			try {
				getMonitor().getFlashAccess().writeFlashData(flashSectorVersionsEntry.getKey(), 0x100, buffer.array());
			} catch (IOException e) {
				throw new ResourceException(e);
			}
		}
		// The cache is replaced only after every record is written, so later isExisting calls see
		// the new versions without reading flash.
		getSectorVersions().clear();
		getSectorVersions().putAll(newVersions);
	}

	private void drawFlash(FlashSector flashSector, int address, int baseWidth, int baseHeight) throws ResourceException {
		// Base tiles must divide the panel exactly; for example, width 480 on a 1920 panel passes,
		// while 512 leaves 384 and the draw is skipped with an error log.
		if (0 != getHorizontalPanelResolution() % baseWidth) {
			LogHelper.error(this, "Not matching horizontal!");
			return;
		}
		if (0 != getVerticalPanelResolution() % baseHeight) {
			LogHelper.error(this, "Not matching vertical!");
			return;
		}
		doDraw(flashSector, address, baseWidth, baseHeight);
	}

	private void drawTestpattern(HiresTestpattern testpattern) throws ResourceException {
		// A missing or outdated pattern causes every pattern to be rewritten, not only this one.
		if (!isExisting(testpattern)) {
			createPatternInFlash();
		}
		drawFlash(testpattern.getFlashSector(), testpattern.getAddress(), testpattern.getBaseWidth(), testpattern.getBaseHeight());
	}

	private NumberRegister getControlRegister() throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.DISPLAY_PAGE);
	}

	private Collection<PatternInfo> getPatternInfos() {
		if (null == patternInfos) {
			patternInfos = new HashSet<>();
			patternInfos.add(new PatternInfo(HiresTpMeasure.class, getMonitor().getNativePanelResolution()));
			patternInfos.add(new PatternInfo(HiresTp16GreyBars.class));
			patternInfos.add(new PatternInfo(HiresTpCross.class));
			patternInfos.add(new PatternInfo(HiresTpPixelOnOffHorizontal.class, getMonitor().getNativePanelResolution()));
			// The gray ramp is offered only for widths that are multiples of 512, such as 2048 but
			// not 1920 or 3840.
			if (0 == getHorizontalPanelResolution() % 512) {
				patternInfos.add(new PatternInfo(HiresTpGrayRamp.class));
			}
		}
		return patternInfos;
	}

	private Integer getSectorVersion(FlashSector area) throws ResourceException {
		if (getSectorVersions().get(area) == null) {
			byte[] data;
			try {
				data = getMonitor().getFlashAccess().readFlashData(area, 0x100, 4);
			} catch (IOException e) {
				throw new ResourceException(e);
			}
			ByteBuffer wrapper = ByteBuffer.wrap(data);
            wrapper.order(ByteOrder.LITTLE_ENDIAN);
            short version = wrapper.getShort();
            short crc = wrapper.getShort();
            // After version and CRC are read, rewinding lets the first two bytes be read again so
            // the CRC can be recomputed over them.
            wrapper.rewind();
            byte[] tmp = new byte[2];
            wrapper.get(tmp);
            // An all-ones version or a CRC mismatch marks the record invalid and caches -1, which
            // is below any version of zero or more.
            if (version != (short)0xffff && crc == CRC.calcCRC16(tmp)) {
            	getSectorVersions().put(area, (int)version);
            } else {
            	getSectorVersions().put(area, -1);
            }
		}
		return getSectorVersions().get(area);
	}

	private Map<FlashSector, Integer> getSectorVersions() {
		if (sectorVersions == null) {
			sectorVersions = new HashMap<>();
		}
		return sectorVersions;
	}

	private Map<String, PatternInfo> getTestpatternMap() {
		if (testpatternMap == null) {
			testpatternMap = new HashMap<>();
			for (PatternInfo patternInfo : getPatternInfos()) {
				Object patternObject = ObjectFactory.createObject(patternInfo.getPatternClass(), patternInfo.getParameters());
				// Patterns that share an identifier overwrite each other, so only one PatternInfo
				// per identifier remains.
				testpatternMap.put(((HiresTestpattern)patternObject).getTestpatternInfo().getIdentifier(), patternInfo);
			}
		}
		return testpatternMap;
	}

	private boolean isExisting(HiresTestpattern testpattern) throws ResourceException {
		Verify.notNull("testpattern", testpattern);
		// The -1 cached for an invalid record is below any structure version of zero or more, so
		// such a pattern is rewritten.
		if (getSectorVersion(testpattern.getFlashSector()) >= testpattern.getFlashStructureVersion()) {
			return true;
		}
		return false;
	}

	private void setCurrentPatternIdentifier(String currentPatternIdentifier) {
		this.currentPatternIdentifier = currentPatternIdentifier;
	}
}
