package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

/** Enumeration on the fpga configuration versions saved in flash memory */
public enum FpgaConfigSector {
    /**
     * The selection code (0, 1 or 2) picks the write target. The erase sector is a separate
     * FlashSector mapping.
     */
    BACKUP((byte) 0x01, FlashSector.FPGA_CONFIGURATION_BACKUP),
    DEFAULT((byte) 0x00, FlashSector.FPGA_CONFIGURATION_DEFAULT),
    HEADER((byte) 0x02, FlashSector.FPGA_CONFIGURATION_HEADER);

    private final FlashSector flashSectorToErase;
    private final byte writeSelectionCode;

    /**
     * Parameter order is code first, then sector.
     */
    private FpgaConfigSector(byte writeSelectionCode, FlashSector flashSectorToErase) {
        this.writeSelectionCode = writeSelectionCode;
        this.flashSectorToErase = flashSectorToErase;
    }

    /**
     * @see #flashSectorToErase
     * @return the flashSectorToErase
     */
    public FlashSector getFlashSectorToErase() {
        return flashSectorToErase;
    }

    /**
     * @see #writeSelectionCode
     * @return the writeSelectionCode
     */
    public byte getWriteSelectionCode() {
        return writeSelectionCode;
    }
}
