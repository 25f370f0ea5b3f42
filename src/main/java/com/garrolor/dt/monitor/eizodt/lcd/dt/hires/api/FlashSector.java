package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

/**
 * Sectors of the flash memory with their erase and copy timeouts.
 */
public enum FlashSector {
    /**
     * Arguments are (erase, copy) in ms. This sector allows 40000 ms for each.
     */
    A1_TO_AF(40000, 40000),
    BYPASS,
    BYPASS_FACTORY_DEFAULT,
    DUE_PARAMETER,
    EDID,
    COLOR_MATRIX,
    COLOR_MATRIX_FACTORY_DEFAULTS,
    FPGA_CONFIGURATION_BACKUP,
    FPGA_CONFIGURATION_DEFAULT,
    FPGA_CONFIGURATION_HEADER,
    FPGA_FRONT_CONFIGURATION_BACKUP,
    FPGA_FRONT_CONFIGURATION_DEFAULT,
    GENERAL_PURPOSE,
    GENERAL_PURPOSE_FACTORY_DEFAULT,
    LUT_CALCULATION_DATA,
    LUT_CALCULATION_DATA_FACTORY_DEFAULTS,
    /**
     * Allows 400000 ms for both erase and copy, ten times the A1_TO_AF limit.
     */
    LUM_CORRECTION_SECTORS(400000, 400000),
    LUT_IDENTIFIER,
    LUT_IDENTIFIER_FACTORY_DEFAULT,
    LUTS,
    LUTS_FACTORY_DEFAULT,
    MEASUREMENT_MAPPING,
    OSD_MULTI,
    OSD_SINGLE,
    PRESETS,
    PRESETS_FACTORY_DEFAULT,
    REAR_LUT,
    REAR_LUT_FACTORY_DEFAULT,
    RESERVED_FIRMWARE,
    TEST_PATTERN_1,
    TEST_PATTERN_1_EVEN,
    TESTS;

    /** Default copy timeout for a flash sector in ms */
    public static final int DEFAULT_COPY_TIMEOUT = 35000;

    /** Default erase timeout for a flash sector in ms */
    public static final int DEFAULT_ERASE_TIMEOUT = 30000;

    private final int copyTimeout;
    private final int eraseTimeout;

    /**
     * Defaults to 30000 ms erase and 35000 ms copy. The erase value comes first, matching the
     * two-argument constructor.
     */
    private FlashSector() {
        this(DEFAULT_ERASE_TIMEOUT, DEFAULT_COPY_TIMEOUT);
    }

    /**
     * Swapping the arguments would silently exchange the two timeouts.
     */
    private FlashSector(int eraseTimeout, int copyTimeout) {
        this.eraseTimeout = eraseTimeout;
        this.copyTimeout = copyTimeout;
    }

    /**
     * @see #copyTimeout
     * @return the copyTimeout in ms
     */
    public int getCopyTimeout() {
        return copyTimeout;
    }

    /**
     * @see #eraseTimeout
     * @return the eraseTimeout in ms
     */
    public int getEraseTimeout() {
        return eraseTimeout;
    }
}
