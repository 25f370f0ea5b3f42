/*
 * Defines the ECB160x flash layout: 96 MiB spread over devices 0, 2, 3 and 4, with a fixed set of
 * sectors plus a sector pair for each option in the given set. Each entry gives the start block, a
 * count of 64 KiB blocks and the erase region id used by the base class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * LaDisPro flash access for ECB160x monitors.
 * Optional sectors can be specified to be part of the sector area map.
 */
public class ECB160xFlashAccess extends AbstractLaDisProFlashAccess {
	/**
	 * Each option adds a sector and its factory-default counterpart; sectors of absent options are
	 * left out of the map.
	 */
	public static enum SectorAreaMapOptions {
		BYPASS,
		COLORGAMUT,
		PRESETS,
		REARLUT
	}

	/**
	 * 96 << 20 is 100,663,296 bytes.
	 */
	public static final int SIZE = 96 << 20;

	public ECB160xFlashAccess(EizoDtHiResProtocol protocol, Register<Integer> flashProgrammerStatusRegister,
			Set<SectorAreaMapOptions> options, VersionProvider versionProvider) {
		super(protocol, SIZE, flashProgrammerStatusRegister, createSectorAreaMap(options), versionProvider);
	}

	protected static Map<FlashSector, LaDisProFlashArea> createSectorAreaMap(Set<SectorAreaMapOptions> options) {
		Map<FlashSector, LaDisProFlashArea> map = new EnumMap<FlashSector, LaDisProFlashArea>(FlashSector.class);
		// (1 << 7) - 25 is 103 blocks, so backup covers blocks 0x00 to 0x66 and default covers
		// 0x80 to 0xE6.
		map.put(FlashSector.FPGA_CONFIGURATION_BACKUP, new LaDisProFlashArea(0, 0x00, (1 << 7) - 25, 17));
		map.put(FlashSector.FPGA_CONFIGURATION_DEFAULT, new LaDisProFlashArea(0, 0x80, (1 << 7) - 25, 18));

		map.put(FlashSector.LUTS, new LaDisProFlashArea(2, 0x00, 6, 0));
		map.put(FlashSector.LUT_IDENTIFIER, new LaDisProFlashArea(2, 0x06, 2, 1));
		map.put(FlashSector.GENERAL_PURPOSE, new LaDisProFlashArea(2, 0x08, 2, 2));
		map.put(FlashSector.MEASUREMENT_MAPPING, new LaDisProFlashArea(2, 0x0A, 2, 3));
		// 14 blocks, 0xF0 to 0xFD, just below EDID at 0xFF.
		map.put(FlashSector.DUE_PARAMETER, new LaDisProFlashArea(2, 0xF0, 14, 4));
		map.put(FlashSector.LUTS_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0x0E, 6, 5));
		map.put(FlashSector.LUT_IDENTIFIER_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0x14, 2, 6));
		map.put(FlashSector.GENERAL_PURPOSE_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0x16, 2, 7));
		map.put(FlashSector.LUT_CALCULATION_DATA, new LaDisProFlashArea(2, 0x1A, 1, 9));
		map.put(FlashSector.LUT_CALCULATION_DATA_FACTORY_DEFAULTS, new LaDisProFlashArea(2, 0x1B, 1, 20));

		// A single block that eraseFlashSector copies onto sectors it can't erase directly, and
		// whose first page the mailbox probe writes.
		map.put(FlashSector.TESTS, new LaDisProFlashArea(2, 0x2B, 1, 13));
		map.put(FlashSector.OSD_SINGLE, new LaDisProFlashArea(2, 0x2C, 48, 14));
		// A null region id makes erase throw for this sector.
		map.put(FlashSector.EDID, new LaDisProFlashArea(2, 0xFF, 1, null)); // no reset

		// 255 blocks from 0x01 to 0xFF; the BYPASS option uses block 0x00 of this device.
		map.put(FlashSector.TEST_PATTERN_1, new LaDisProFlashArea(3, 0x01, 255, 15));

		map.put(FlashSector.FPGA_FRONT_CONFIGURATION_BACKUP, new LaDisProFlashArea(4, 0x00, (1 << 7) - 25, 23));
		map.put(FlashSector.FPGA_FRONT_CONFIGURATION_DEFAULT, new LaDisProFlashArea(4, 0x80, (1 << 7) - 25, 22));

		// options must not be null, because contains is called on it.
		if (options.contains(SectorAreaMapOptions.COLORGAMUT)) {
			map.put(FlashSector.COLOR_MATRIX, new LaDisProFlashArea(2, 0x0C, 1, 27));
			map.put(FlashSector.COLOR_MATRIX_FACTORY_DEFAULTS, new LaDisProFlashArea(2, 0x0D, 1, 29));
		}

		if (options.contains(SectorAreaMapOptions.REARLUT)) {
			map.put(FlashSector.REAR_LUT, new LaDisProFlashArea(2, 0xEC, 4, 26));
			map.put(FlashSector.REAR_LUT_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0xE8, 4, 28));
		}

		if (options.contains(SectorAreaMapOptions.PRESETS)) {
			map.put(FlashSector.PRESETS, new LaDisProFlashArea(2, 0x1E, 1, 24));
			map.put(FlashSector.PRESETS_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0x1F, 1, 25));
		}

		if (options.contains(SectorAreaMapOptions.BYPASS)) {
			map.put(FlashSector.BYPASS, new LaDisProFlashArea(3, 0x00, 1, 12));
			map.put(FlashSector.BYPASS_FACTORY_DEFAULT, new LaDisProFlashArea(2, 0x1D, 1, 21));
		}

		return map;
	}
}
