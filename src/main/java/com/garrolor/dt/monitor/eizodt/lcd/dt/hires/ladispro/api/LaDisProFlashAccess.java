/*
 * Defines the LaDisPro flash layout: 48 MiB over devices 0, 1 and 2, with FPGA configuration on
 * device 0, parameter sectors on device 1 and test patterns on device 2. Bypass sectors are added
 * only when hasBypass is set. Each entry gives the start block, a count of 64 KiB blocks and the
 * erase region id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;

import java.util.EnumMap;
import java.util.Map;

public class LaDisProFlashAccess extends AbstractLaDisProFlashAccess {
	/**
	 * 48 << 20 is 50,331,648 bytes.
	 */
	public static final int SIZE = 48 << 20;

	public LaDisProFlashAccess(EizoDtHiResProtocol protocol, Register<Integer> flashProgrammerStatusRegister,
			boolean hasBypass, VersionProvider versionProvider) {
		super(protocol, SIZE, flashProgrammerStatusRegister, createSectorAreaMap(hasBypass), versionProvider);
	}

	/**
	 * Shared sectors use the same blocks and region ids as the ECB160x map but sit on device 1,
	 * and DUE_PARAMETER differs.
	 */
	private static Map<FlashSector, LaDisProFlashArea> createSectorAreaMap(boolean hasBypass) {
		Map<FlashSector, LaDisProFlashArea> map = new EnumMap<FlashSector, LaDisProFlashArea>(FlashSector.class);
		map.put(FlashSector.GENERAL_PURPOSE, new LaDisProFlashArea(1, 0x08, 2, 2));
		map.put(FlashSector.GENERAL_PURPOSE_FACTORY_DEFAULT, new LaDisProFlashArea(1, 0x16, 2, 7));
		// Five blocks, 0xFA to 0xFE, just below EDID at 0xFF.
		map.put(FlashSector.DUE_PARAMETER, new LaDisProFlashArea(1, 0xFA, 5, 4));
		map.put(FlashSector.LUT_IDENTIFIER, new LaDisProFlashArea(1, 0x06, 2, 1));
		map.put(FlashSector.LUT_IDENTIFIER_FACTORY_DEFAULT, new LaDisProFlashArea(1, 0x14, 2, 6));
		map.put(FlashSector.LUT_CALCULATION_DATA, new LaDisProFlashArea(1, 0x1A, 1, 9));
		map.put(FlashSector.LUT_CALCULATION_DATA_FACTORY_DEFAULTS, new LaDisProFlashArea(1, 0x1B, 1, 20));
		map.put(FlashSector.LUTS, new LaDisProFlashArea(1, 0x00, 6, 0));
		map.put(FlashSector.LUTS_FACTORY_DEFAULT, new LaDisProFlashArea(1, 0x0E, 6, 5));
		map.put(FlashSector.MEASUREMENT_MAPPING, new LaDisProFlashArea(1, 0x0A, 2, 3));
		// 128 blocks, 0x01 to 0x80; BYPASS, when present, takes block 0x00.
		map.put(FlashSector.TEST_PATTERN_1, new LaDisProFlashArea(2, 0x01, 128, 15));
		map.put(FlashSector.TESTS, new LaDisProFlashArea(1, 0x2B, 1, 13));
		map.put(FlashSector.OSD_SINGLE, new LaDisProFlashArea(1, 0x2C, 48, 14));
		// The header takes block 0x00, backup takes 0x10 to 0x4F and default takes 0x60 to 0x9F.
		map.put(FlashSector.FPGA_CONFIGURATION_DEFAULT, new LaDisProFlashArea(0, 0x60, 64, 18));
		map.put(FlashSector.FPGA_CONFIGURATION_BACKUP, new LaDisProFlashArea(0, 0x10, 64, 17));
		map.put(FlashSector.FPGA_CONFIGURATION_HEADER, new LaDisProFlashArea(0, 0x00, 1, 16));
		// A null region id makes erase throw for this sector.
		map.put(FlashSector.EDID, new LaDisProFlashArea(1, 0xFF, 1, null)); // no reset

		if (hasBypass) {
			map.put(FlashSector.BYPASS, new LaDisProFlashArea(2, 0x00, 1, 12));
			map.put(FlashSector.BYPASS_FACTORY_DEFAULT, new LaDisProFlashArea(1, 0x1D, 1, 21));
		}

		return map;
	}
}
