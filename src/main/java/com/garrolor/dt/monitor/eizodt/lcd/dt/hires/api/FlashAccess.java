package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.io.FlashMemoryDevice;
import com.garrolor.dt.commons.progress.ProgressListener;

import java.io.IOException;

/**
 * Access to flash memory on a Monitor
 */
public interface FlashAccess extends FlashMemoryDevice {

    /**
     * An area in the flash memory.
     */
    public static interface Area {

        /**
         * @return the start address of the area
         */
        public int getAddress();

        /**
         * @return the size of the area in bytes
         */
        public int getSize();
    }

    /**
     * Copy the data from the given source area to the given target area.
     * 
     * @param from
     *            the source {@link FlashSector}
     * @param to
     *            the target {@link FlashSector}
     * 
     * @throws IOException
     *             on communication failure
     */
    public void copyFlashSector(FlashSector from, FlashSector to) throws IOException;

    /**
     * Erase the given {@link FlashSector}
     * 
     * @param flashSector
     *            the sector to erase
     * @throws IOException
     *             on communication failure
     */
    public void eraseFlashSector(FlashSector flashSector) throws IOException;

    /**
     * Update FPGA configuration in flash memory.
     * 
     * @param fpgaConfigSector
     *            the configuration sector to flash
     * @throws IOException
     *             on communication failure
     */
    public void flashFpgaConfig(FpgaConfigSector fpgaConfigSector) throws IOException;

    /**
     * Flash the luminance correction parameters.
     * 
     * @throws IOException
     *             on communication failure
     */
    public void flashLuminanceCorrectionParameters() throws IOException;

    /**
     * Flash the parameters for the given FPGAs.
     * 
     * @param fpgaIdentifier
     *            the FPGAs to flash the parameters for
     * @throws IOException
     *             on communication failure
     */
    public void flashParameters(HiresFpgaIdentifier... fpgaIdentifier) throws IOException;

    /**
     * Returns a "handle" representing an area in the flash memory.
     * 
     * @param flashSector
     *            the sector to look up
     * @return the area, or <code>null</code> if the sector does not exist
     */
    public Area getArea(FlashSector flashSector);

    /**
     * Answers the page size of this {@link FlashAccess} in bytes
     * 
     * @return the page size in bytes
     */
    public int getFlashPageSize();

    /**
     * Query if a {@link FlashSector} exists.
     * 
     * @return <code>true</code> if yes
     */
    public default boolean hasFlashSector(FlashSector flashSector) {
        // A sector exists exactly when getArea returns non-null. Implementations must return null
        // for sectors the device lacks, since callers such as this method treat any returned Area
        // as present. The sector-based read, write and erase-check methods take offsets relative
        // to that area's start address, not absolute flash addresses.
        return getArea(flashSector) != null;
    }

    /**
     * Checks whether the given area in the flash memory is erased.
     * 
     * @param area
     *            the {@link FlashSector} to be checked
     * @param offset
     *            the offset in the given area
     * @param size
     *            the size in the given area
     * @return <code>true</code> if the area is erased
     * @throws IOException
     *             on communication failure
     */
    public boolean isFlashAreaErased(FlashSector area, int offset, int size) throws IOException;

    /**
     * Read data from the area.
     * 
     * @param area
     *            to read from
     * @param offset
     *            the offset in the given area
     * @param size
     *            the number of bytes to read
     * @return the data
     * 
     * @throws IOException
     *             on communication failure
     */
    public byte[] readFlashData(FlashSector area, int offset, int size) throws IOException;

    /**
     * Write data to the given area.
     * 
     * @param area
     *            the {@link FlashSector} to write
     * @param offset
     *            the offset in the given area
     * @param data
     *            the data to write
     * @param progressListener
     *            to monitor this action
     * @throws IOException
     *             on communication failure
     */
    public void writeFlashData(FlashSector area, int offset, byte[] data, ProgressListener... progressListener)
            throws IOException;
}
