package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.ThrowingBiConsumer;
import com.garrolor.dt.commons.lang.ThrowingConsumer;
import com.garrolor.dt.commons.lang.ThrowingFunction;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.LutStorageManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides methods to program and read the lut from local flash and measurement 
 * device flash card.
 * 
 */
public class HiresLutAccess implements LutAccess {

    private static final byte HIRES_LOAD_LUT_FROM_FLASH = 0x28;
    private static final byte HIRES_WRITE_ACTIVE_LUT = 0x05;
    private static final byte HIRES_WRITE_ACTIVE_REAR_LUT = 0x48;
    private static final byte HIRES_WRITE_LUT_TO_FLASH = 0x2E;
    private static final byte READ_ACTIVE_LUT = 0x2D;
    private static final byte READ_LUT_FROM_FLASH = 0x04;

    /**
     * Number of entries per curve: 1024 or 256.
     */
    enum HiResLutSize {
        LUT_SIZE_1024(0x400), LUT_SIZE_256(0x100);

        private int size;

        private HiResLutSize(int size) {
            this.size = size;
        }

        private final int getSize() {
            return size;
        }
    }

    /**
     * Provides high-res-specific operations required for {@link HiresLutAccess}.
     */
    public interface HiresLutAccessCallback {

        /**
         * Returns the actual size that is required to store a LUT in a specific 
         * monitor. This might actually be more than required for the actual LUT.
         * It depends on how many write-operations the device needs to store one LUT.
         * 
         * @return The memory size that is required to store a LUT.
         */
        int getLutMemorySize();

        /**
         * Returns the size of the RAM that is meant to load the LUTs on power 
         * up.
         * 
         * @return The amount of RAM dedicated to store luts to.
         */
        int getLutRamSize();

        /**
         * Provides the raw-data of color-luts for a specific monitor. The LUTs
         * must be re-arranged properly to match the monitor's API.
         * 
         * @param hiresRgbLut The color LUTs.
         * @return The raw data required for each device in a specific order.
         */
        Word[] getRawDataFromColorLut(Word[]... hiresRgbLut);

        /**
         * Holds a default value for the gct file format required for programming
         * new color gamma LUTs to the device.
         * 
         * @return Default LUT graphics card format.
         */
        GctFormat getGctFormatForProgramming();

        /**
         * This method returns the current offset in the returned gap of the
         * last LUT-storage value from the LUT storage position.
         * 
         * @return The current offset of the LUT storage position.
         * @throws IOException Thrown in case of any communication error.
         */
        default int getCurrentLutStorageOffset() throws IOException {
            return 0;
        }

        /**
         * Reads a specific LUT from the measurement device's LUT storage.
         * 
         * @param storagePosition 
         *            Represents the position in the measurement device's LUT 
         *            memory that includes the LUT to be read.
         * @param readLutProvider
         *            Provides the read operation from the LUT storage and must 
         *            return a LUT entry.
         * @return The LUT entry at a specific position.
         * @throws IOException Thrown on communication-errors.
         */
        default int [] readLutRawData(int storagePosition, 
                    ThrowingFunction<Integer, int[]> readLutProvider
                ) throws IOException {

            return readLutProvider.apply(storagePosition);
        }

        /**
         * Stores a LUT file to the measurement device's LUT storage.
         * 
         * @param storagePosition
         *            The position to store the LUT to.
         * @param lut
         *            The LUT to store.
         * @param writeLutProvider
         *            Provides the consumer to write the LUT data.
         */
        default void storeLut(Integer storagePosition, ProgrammableLookUpTable<HiResLutIdentifier> lut,
                ThrowingConsumer<Word[][]> writeLutProvider) throws IOException {
            try {
                Word[][] lutData = lut.calculateGct();
                HiResLutIdentifier lutIdent = lut.getLutIdentifier();
                lutIdent.setStoragePosition(storagePosition.longValue());

                writeLutProvider.accept(lutData);

            } catch (FunctionException e) {
                throw new IOException(e);
            }
        }

        /**
         * Writes raw LUT data to the measurement card's LUT storage.
         * 
         * @param lutIdent
         *            The LUT identifier to write the LUT data to.
         * @param lutRawData
         *            The raw LUT data to write.
         * @param writeLutProvider
         *            Provides additional functionality to write the LUT data.
         */
        default void writeLutRawData(HiResLutIdentifier lutIdent, int [] lutRawData,
                ThrowingBiConsumer<int [], HiResLutIdentifier> writeLutProvider) throws IOException {

            writeLutProvider.accept(lutRawData, lutIdent);
        }
    }

    private final boolean color; 
    private final FlashAccess flashAccess;
    private final HiresLutAccessCallback hiresLutAccessCallback;
    private final HiResLutSize lutSize;
    private final LutStorageManager<?> lutStorageManager;
    private final EizoDtHiResProtocol protocol;


    HiresLutAccess(EizoDtHiResProtocol protocol, LutStorageManager<?> lutStorageManager,
            final int lutSize, final boolean color,
            FlashAccess flashAccess, HiresLutAccessCallback hiresLutAccessCallback) {

        // With assertions off, any value other than 256 falls through to the 1024 size.
        assert lutSize == 256 || lutSize == 1024;
        Verify.notNull("lutStorageManager", lutStorageManager);
        this.protocol = protocol;
        this.lutStorageManager = lutStorageManager;
        if (lutSize == 256) {
            this.lutSize = HiResLutSize.LUT_SIZE_256;
        } else {
            this.lutSize = HiResLutSize.LUT_SIZE_1024;
        }
        this.color = color;
        this.flashAccess = flashAccess;
        this.hiresLutAccessCallback = hiresLutAccessCallback;
    }

    /**
     * Erases the LUT and the LUT identifier flash sectors.
     */
    public final void eraseLuts() throws ResourceException {

        try {
            getFlashAccess().eraseFlashSector(FlashSector.LUTS);
            getFlashAccess().eraseFlashSector(FlashSector.LUT_IDENTIFIER);

        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    public final int getLutMemorySize() {
        return hiresLutAccessCallback.getLutMemorySize();
    }

    /**
     * Color reports three curves, e.g. 256 entries give 768 words and 1024 give 3072. Monochrome
     * always reports 1024, whatever size was passed in.
     */
    public final int getWordSizeOfLut() {
        if (isColor()) {
            return lutSize.getSize() * 3;

        } else {
            return HiResLutSize.LUT_SIZE_1024.getSize();
        }
    }

    public final boolean isColor() {
        return color;
    }

    /**
     * Makes the monitor load the LUT stored at the given flash position.
     */
    public final void loadLutFromFlash(Long storagePosition) throws ResourceException {
        Verify.notNull("storagePosition", storagePosition);

        // The position goes out as a single byte, so only its low 8 bits reach the monitor.
        getProtocol().generalCommand(new byte[] { HIRES_LOAD_LUT_FROM_FLASH, storagePosition.byteValue() });
    }

    /**
     * Programs the native, sRGB and BT.2020 LUTs to the flash storage. The sRGB
     * LUTs are stored starting 10 positions, the BT.2020 LUTs starting 20
     * positions after the native LUTs' start position.
     * 
     * @param nativeLuts 
     *            Device native LUTs to be programmed.
     * @param srgbLuts 
     *            Contains all the sRGB emulation luts in order of their array
     *            entry.
     * @param bt2020Luts 
     *            Contains all the bt2020 emulation luts in order of their array
     *            entry.
     * @throws ResourceException 
     *            If an IO error occurs.
     */
    final void progLut(List<ProgrammableLookUpTable<HiResLutIdentifier>> nativeLuts,
            List<ProgrammableLookUpTable<HiResLutIdentifier>> srgbLuts,
            List<ProgrammableLookUpTable<HiResLutIdentifier>> bt2020Luts) throws ResourceException {

        // Only the native LUTs reserve storage here. The sRGB group starts 10 positions and the
        // BT.2020 group 20 positions after that start, e.g. start 3 puts them at 13.. and 23...
        // More than ten LUTs in a group would run into the next group's positions.
        Long startPosition = getLutStorageManager().provideFlashMemoryForLuts(
                    nativeLuts.toArray(new ProgrammableLookUpTable[nativeLuts.size()]));

        try {
            int i = (int) (startPosition + 10);
            for (ProgrammableLookUpTable<HiResLutIdentifier> lut : srgbLuts) {
                // The default storeLut sets the identifier's storage position before invoking this
                // lambda. That non-null position makes the inner progLut write to flash rather
                // than to the active LUT.
                hiresLutAccessCallback.storeLut(i++, lut, lutData -> {
                    HiResLutIdentifier lutIdent = lut.getLutIdentifier();
                    progLut(Word.convertIntData(getRawData(lutData)), lutIdent.getRawData(), lutIdent);
                });
            }

            // BT.2020 positions start 20 after the reserved start, independent of how many sRGB
            // LUTs were written.
            int j = (int) (startPosition + 20);
            for (ProgrammableLookUpTable<HiResLutIdentifier> lut : bt2020Luts) {
                hiresLutAccessCallback.storeLut(j++, lut, lutData -> {
                    HiResLutIdentifier lutIdent = lut.getLutIdentifier();
                    progLut(Word.convertIntData(getRawData(lutData)), lutIdent.getRawData(), lutIdent);
                });
            }

            // Native LUTs take consecutive positions from the reserved start, in list order.
            int k = startPosition.intValue();
            for (ProgrammableLookUpTable<HiResLutIdentifier> lut : nativeLuts) {
                hiresLutAccessCallback.storeLut(k++, lut, lutData -> {
                    HiResLutIdentifier lutIdent = lut.getLutIdentifier();
                    progLut(Word.convertIntData(getRawData(lutData)), lutIdent.getRawData(), lutIdent);
                });
            }

        } catch (IOException e) {
            throw new ResourceException(e.getMessage());
        }
    }

    /**
     * This method programs a certain LUT onto the device. Additionally, depending
     * on the LUTs identifier's property:  {@link LutIdentifier#getStoragePosition()},
     * a LUT is programmed <b>and</b> stored to the device's LUT flash storage in 
     * one step.
     * <p> Example:<br> 
     * If the LUT identifier's storage position is set to a specific value of 
     * e.g. <tt>5</tt> then the system writes the LUT directly to the storage.
     * </p>
     * 
     * @param gctData 
     *            The GCT data (aka raw data) for programming.
     * @param identifierRawData
     *            The identifier raw data.
     * @param identifier
     *            The LUT identifier holding the required data to set states.
     * @throws ResourceException 
     *            If the data cannot be transferred to the device or if an IO
     *            error occurs.
     */
    final void progLut(int [] gctData, byte [] identifierRawData,
            HiResLutIdentifier identifier) throws ResourceException {

        // A null position writes the active LUT only; a set position writes the LUT to flash at
        // that position.
        Long storagePosition = identifier.getStoragePosition();

        try {
            writeLUT(storagePosition == null ? HIRES_WRITE_ACTIVE_LUT : HIRES_WRITE_LUT_TO_FLASH, gctData,
                    storagePosition == null ? null : Integer.valueOf(storagePosition.intValue()));

        } catch (IOException e) {
            throw new ResourceException(e.getMessage());
        }

        // Reached only after every block was written, because a failed write throws first.
        identifier.prog(identifierRawData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void progLut(ProgrammableLookUpTable... luts)
            throws ResourceException, FunctionException {

        LutStorageManager<?> lutMan = getLutStorageManager();
        // One position per LUT, consecutive from the returned start, assigned in array order.
        Long startpos = lutMan.provideFlashMemoryForLuts(luts);
        Long i = startpos;

        for (ProgrammableLookUpTable lut : luts) {
            Word[][] lutData = lut.calculateGct();
            LutIdentifier ident = lut.getLutIdentifier();
            ident.setStoragePosition(i);

            Word[] rawData = getRawData(lutData);

            progLut(rawData, ident);
            i++;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void progLut(Word[] lutRawData, LutIdentifier identifier) throws ResourceException {
        // Always a flash write: the identifier's position must be set, or the first block fails
        // its null check. The raw data must hold getLutMemorySize() / 2 words.
        writeLUT(lutRawData, true, identifier.getStoragePosition());
        identifier.prog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void progLutAndDetermineStoragePosition(Word[] lutRawData,
            LutIdentifier lutIdent) throws ResourceException {

        // The position is reserved and set first so the flash write below has a target.
        Long lutStoragePos = getLutStorageManager().provideFlashMemoryForLuts(lutIdent);
        lutIdent.setStoragePosition(lutStoragePos);
        progLut(lutRawData, lutIdent);
    }
    
    /**
     * This method additionally determines the storage position of the requested
     * LUT. In opposite to {@link #progLutAndDetermineStoragePosition(Word[], LutIdentifier)} 
     * this method applies LUT data that has already been converted to the raw-data
     * that needs to be directly written to the monitor and invokes the provided
     * callback's {@link HiresLutAccessCallback#writeLutRawData(HiResLutIdentifier, int[], ThrowingBiConsumer)}
     * method to follow up a protocol-specific write routine.
     * 
     * @param lutIdentifierRawData The LUT identifier's raw data.
     * @param lutIdentifier The LUT identifier object to work with.
     * @throws IOException Thrown on communication error.
     * @param lutRawData The LUT data to be directly be written to the monitor.
     */
    public final void progLutAndDetermineStoragePosition(Word [] lutRawData,
            byte [] lutIdentifierRawData, LutIdentifier lutIdentifier) throws IOException {

        Long lutStoragePos = getLutStorageManager().provideFlashMemoryForLuts(lutIdentifier);
        lutIdentifier.setStoragePosition(lutStoragePos);

        // The identifier must be a HiResLutIdentifier or the cast fails. Because its position was
        // just set, the lambda's progLut writes to flash.
        hiresLutAccessCallback.writeLutRawData((HiResLutIdentifier) lutIdentifier, 
                Word.convertIntData(lutRawData), (t, u) -> progLut(t, lutIdentifierRawData, u));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Word[][] readLUT() throws ResourceException {
        // Reads the active LUT, not a flash slot.
        Word [] data = readLUT(false, null);
        Word[][] lutData;

        // Color data is split into three curves of lutSize entries each, e.g. 256 gives [0,256),
        // [256,512) and [512,768).
        if (isColor()) {
            lutData = new Word[3][];
            lutData[0] = Arrays.copyOfRange(data, 0, lutSize.getSize());
            lutData[1] = Arrays.copyOfRange(data, lutSize.getSize(), lutSize.getSize() * 2);
            lutData[2] = Arrays.copyOfRange(data, lutSize.getSize() * 2, lutSize.getSize() * 3);

        } else {
            lutData = new Word[][] { data };
        }
        return lutData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<HiResLutIdentifier, Word[]> readLutsFromStorage(
            Collection<? extends LutIdentifier> lutIdentifiers,
            ProgressSupport progressSupport
            ) throws ResourceException {

        // Every identifier needs a non-null storage position. Identifiers that are equal overwrite
        // each other's entry, and progressSupport may be null.
        Map<HiResLutIdentifier, Word[]> ret = new HashMap<>(lutIdentifiers.size());

        for (LutIdentifier lutIdent : lutIdentifiers) {
            ret.put((HiResLutIdentifier) lutIdent, readLUT(true, lutIdent.getStoragePosition()));

            if (progressSupport != null) {
                progressSupport.increment();
            }
        }
        return ret;
    }

    /**
     * Just returns the raw-data, without any conversions, stored at the
     * position of the provided LUT's identifier.
     * 
     * @param lutIdentifier
     *            The LUT identifier that holds the storage position to be 
     *            read.
     * @return Raw LUT data.
     */
    public final int [] readRawLutData(LutIdentifier lutIdentifier) throws IOException {
        // Fails on a null storage position. The callback's storage offset is not added here
        // (ignoreOffset is true).
        return hiresLutAccessCallback.readLutRawData(lutIdentifier.getStoragePosition().intValue(), 
                t -> readLUT(t, true));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeLUT(Word[]... lutData) throws ResourceException {
        // this is the data type that is really used for block transferring
        Word[] rawData = getRawData(lutData);
        // Writes the active LUT only, never flash.
        writeLUT(rawData, false, null);
    }

    protected final Word[] readLUT(boolean flash, Long position) throws ResourceException {
        // The flash block count comes from the LUT memory size, the active block count from the
        // LUT size.
        Word[] data = new Word[getWordBlockSize() * getLutBlockCount(flash)]; 

        for (int i = 0; i < getLutBlockCount(flash); i++) {

            byte[] buffer = readLUTBlock(i, flash, position);

            for (int j = 0; j < getWordBlockSize(); j++) {

                // Each word is two bytes, high byte first.
                byte high = buffer[j * 2];
                byte low = buffer[j * 2 + 1];
                data[i * getWordBlockSize() + j] = new Word(high, low);
            }
        }
        return data;
    }

    /**
     * Reads a LUT as <tt>int []</tt> data, either the active one (no position)
     * or the one stored at the given flash position.
     * 
     * @throws IOException Thrown on communication error.
     */
    protected final int [] readLUT(Integer position, boolean ignoreOffset) throws IOException {
        // A non-null position selects the flash block count, a null one the active count.
        int [] data = new int[getWordBlockSize() * getLutBlockCount(position != null)]; 

        for (int i = 0; i < getLutBlockCount(position != null); i++) {

            // Unless ignoreOffset is set, the callback's offset (0 by default) is added to the
            // position before it is sent as one byte.
            byte[] buffer = readLUTBlock(i, position == null ? null : position + 
                    (ignoreOffset ? 0 : hiresLutAccessCallback.getCurrentLutStorageOffset()));

            for (int j = 0; j < getWordBlockSize(); j++) {

                byte high = buffer[j * 2];
                byte low = buffer[j * 2 + 1];

                data[i * getWordBlockSize() + j] = ByteUtils.unsigned(high, low);
            }
        }
        return data;
    }

    private FlashAccess getFlashAccess() {
        return flashAccess;
    }

    /**
     * Integer division throughout. Example: a flash memory size of 6144 with a 256-byte page gives
     * 24 blocks; active color 1024 entries give 2048 / 256 = 8, times 3 = 24.
     */
    private int getLutBlockCount(boolean flash) {
        if (flash) {
            return hiresLutAccessCallback.getLutMemorySize() / getFlashAccess().getFlashPageSize();

        } else {
            return (lutSize.getSize() * 2) / flashAccess.getFlashPageSize() * (isColor() ? 3 : 1);
        }
    }

    private LutStorageManager<?> getLutStorageManager() {
        return lutStorageManager;
    }

    private EizoDtHiResProtocol getProtocol() {
        return protocol;
    }

    /**
     * In monochrome, an empty argument list fails on the index access.
     */
    private Word[] getRawData(Word[]... lutData) {
        if (isColor()) {
            return hiresLutAccessCallback.getRawDataFromColorLut(lutData);

        } else {
            // monochrome: the only curve, or the second one if several are given
            return lutData.length == 1 ? lutData[0] : lutData[1];
        }
    }

    /**
     * The page size is in bytes, and two bytes make one word.
     */
    private int getWordBlockSize() {
        return flashAccess.getFlashPageSize() / 2;
    }

    private byte[] readLUTBlock(int block, boolean flash, Long storagePosition) throws ResourceException {
        byte[] cmd;

        if (flash) {
            Verify.notNull("position", storagePosition);
            // Command layout: command, position byte, block byte. Block numbers above 255 wrap.
            cmd = new byte[] { READ_LUT_FROM_FLASH, storagePosition.byteValue(), (byte) block };

        } else {
            cmd = new byte[] { READ_ACTIVE_LUT, (byte) block };
        }
        return getProtocol().readBlock(cmd, flashAccess.getFlashPageSize());
    }

    /**
     * Similar to {@link #readLUTBlock(int, boolean, Long)}, but designed to
     * work with <tt>int []</tt> data containers.
     */
    private byte[] readLUTBlock(int block, Integer storagePosition) throws IOException {
        byte[] cmd;

        if (storagePosition != null) {
            cmd = new byte[] { READ_LUT_FROM_FLASH, storagePosition.byteValue(), (byte) block };

        } else {
            cmd = new byte[] { READ_ACTIVE_LUT, (byte) block };
        }
        // Only this int variant reads with a checksum check.
        return getProtocol().readBlock(cmd, flashAccess.getFlashPageSize(), 
                HiresCommProtocol.UseChecksum.INTEL_HEX_FILE);
    }

    private void writeLUT(Word[] value, boolean flash, Long position) throws ResourceException {
        // blockCount drops any trailing words that do not fill a whole page.
        assert value.length == (getLutMemorySize() / 2); // 2 bytes = 1 word

        // The buffer is reused for every block; each pass overwrites every byte, so no data from
        // the previous block remains.
        byte[] buffer = new byte[flashAccess.getFlashPageSize()];
        int blockCount = value.length / getWordBlockSize();

        for (int i = 0; i < blockCount; i++) {

            for (int j = 0; j < getWordBlockSize(); j++) {
                Word currentWord = value[j + (i * getWordBlockSize())];

                // Missing entries are sent as zero.
                if (currentWord == null) {
                    currentWord = new Word(Integer.valueOf(0));
                }
                buffer[j * 2] = currentWord.getHighByte();
                buffer[j * 2 + 1] = currentWord.getLowByte();
            }
            writeLUTBlock(i, buffer, flash, position);
        }
    }

    /**
     * Similar to {@link #writeLUT(Word[], boolean, Long)} but designed
     * to work with <tt>int []</tt> data containers.
     */
    protected void writeLUT(byte cmd, int [] value, Integer position) throws IOException {
        byte[] buffer = new byte[flashAccess.getFlashPageSize()];
        // No length check here; words beyond the last whole page are not sent.
        int blockCount = value.length / getWordBlockSize();

        for (int i = 0; i < blockCount; i++) {

            for (int j = 0; j < getWordBlockSize(); j++) {
                int rawDataValue = value[j + (i * getWordBlockSize())];

                buffer[j * 2] = ByteUtils.highByte(rawDataValue);
                buffer[j * 2 + 1] = ByteUtils.lowByte(rawDataValue);
            }
            writeLUTBlock(cmd, i, buffer, position);
        }
    }

    private void writeLUTBlock(int block, byte[] buffer, boolean flash, Long position) throws ResourceException {
        byte[] cmd;

        if (flash) {
            Verify.notNull("position", position);
            cmd = new byte[] { HIRES_WRITE_LUT_TO_FLASH, position.byteValue(), (byte) block };

        } else {
            // Active writes carry the block number and a zero third byte, keeping the three-byte
            // command length.
            cmd = new byte[] { HIRES_WRITE_ACTIVE_LUT, (byte) block, 0x00 };
        }
        getProtocol().writeBlock(cmd, buffer);
    }

    /**
     * Similar to {@link #writeLUTBlock(int, byte[], boolean, Long)} but designed
     * to work with <tt>int []</tt> data containers.
     */
    private void writeLUTBlock(byte cmd, int block, byte[] buffer, Integer position) throws IOException {
        // Unused bytes stay 0 from array creation, e.g. the third byte of an active write.
        byte[] cmdBytes = new byte[3];
        cmdBytes[0] = cmd;

        switch (cmd) {
            case HIRES_WRITE_LUT_TO_FLASH:
                // A flash write needs a non-null position.
                cmdBytes[1] = position.byteValue();
                cmdBytes[2] = (byte) block;
                break;

            case HIRES_WRITE_ACTIVE_REAR_LUT:
                // The rear LUT command carries the block number as two bytes, high first.
                cmdBytes[1] = ByteUtils.highByte(block);
                cmdBytes[2] = ByteUtils.lowByte(block);
                break;

            case HIRES_WRITE_ACTIVE_LUT:
                cmdBytes[1] = (byte) block;
                break;

            default:
                // Rejected on the first block, before anything is sent.
                throw new IOException(String.format("Unsupported command: 0x%02X", cmd));
        }
        getProtocol().writeBlock(cmdBytes, buffer);
    }
}
