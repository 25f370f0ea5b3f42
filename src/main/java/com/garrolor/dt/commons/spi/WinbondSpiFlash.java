package com.garrolor.dt.commons.spi;

import com.garrolor.dt.commons.io.ByteSequence;
import com.garrolor.dt.commons.io.FlashMemoryDevice;
import com.garrolor.dt.commons.lang.NativeBitMask;
import com.garrolor.dt.commons.lang.NativeUtils;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An implementation for Winbond W25Q FLASH memories.
 */
public class WinbondSpiFlash implements FlashMemoryDevice {

    /**
     * Every Flash input stream reads data from the Flash device in buffer of 128 bytes length.
     */
    private class FlashInputStream extends InputStream {

        private static final int DEFAULT_BUFFER_SIZE = 128;

        private int address;
        private byte buffer[];
        private final int bufferSize;
        private int offset;
        private final ByteArrayOutputStream outputStream;

        public FlashInputStream(final int address) {
            this(address, DEFAULT_BUFFER_SIZE);
        }

        public FlashInputStream(final int address, final int bufferSize) {
            this.address = address;
            this.bufferSize = bufferSize;
            assert bufferSize > 0;
            this.outputStream = new ByteArrayOutputStream(this.bufferSize);
        }

        @Override
        public int read() throws IOException {
            // This is true on the first call, because offset starts at 0 and buffer is still null,
            // and again each time a full buffer has been handed out. Because offset is reset to 0
            // here, it never grows past bufferSize.
            if (offset % bufferSize == 0) {
                // need to read next buffer from Flash
                outputStream.reset();
                // The stream never reports end of data: read() always returns a byte masked to
                // 0..255 and never -1, so callers must stop on their own. The address moves ahead
                // by a whole buffer before any of that buffer is consumed.
                WinbondSpiFlash.this.read(outputStream, address, bufferSize);
                buffer = outputStream.toByteArray();
                offset = 0;
                address += bufferSize;
            }
            return buffer[offset++] & 0xff;
        }
    }

    /**
     * The output stream that can be used to write data into the Winbond SPI Flash.
     * After calling {@link #write(byte[], int, int)} the address is advanced, so any data
     * passed-in after that is written behind the previously written data.
     */
    private class FlashOutputStream extends OutputStream {

        /**
         * Holds the next flash address to program. getAndAdd hands the current chunk its start
         * address and moves past it in one step.
         */
        private final AtomicInteger address;

        private final int endAddress;

        FlashOutputStream(final int address, final int size) {
            this.address = new AtomicInteger(address);
            // The first address that may not be written. For example, address 0x1000 with size 600
            // gives 0x1258.
            endAddress = address + size;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // write max. 256bytes in a single write operation
            int currentLen;
            // Splits the data into chunks of at most 256 bytes, which is the limit pageProgram
            // enforces. For example, 600 bytes at 0x1000 are sent as 256 bytes at 0x1000, 256 at
            // 0x1100 and 88 at 0x1200.
            for (int currOff = off; currOff < off + len; currOff += currentLen) {
                currentLen = Math.min(off + len - currOff, 0x100 - (this.address.get() & 0xff));
                // The bound is checked per chunk, so chunks written before the limit is hit stay
                // programmed when the exception is thrown.
                if (this.address.get() + currentLen > endAddress) {
                    throw new IOException("Reached end of assigned addresses!");
                }
                pageProgram(this.address.getAndAdd(currentLen), b, currOff, currentLen);
            }
        }

        @Override
        public void write(final int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }
    }

    /**
     * The different commands for the Winbond SPI Flash.
     */
    public enum Instruction {
        BLOCK_ERASE_32(0x52),
        BLOCK_ERASE_64(0xD8),
        CHIP_ERASE(0xC7),
        JEDEC_ID(0x9F),
        PAGE_PROGRAM(0x02),
        READ_DATA(0x03),
        READ_STATUS_1(0x05),
        READ_STATUS_2(0x35),
        SECTOR_ERASE(0x20),
        WRITE_DISABLE(0x04),
        WRITE_ENABLE(0x06);

        private final int code;

        private Instruction(final int code) {
            this.code = code;
        }

        /**
         * Every code fits in 8 bits. Codes of 0x80 and above become negative bytes but keep their
         * bit pattern on the wire.
         */
        public byte getCode() {
            return (byte) code;
        }
    }

    /**
     * The bit mask for the first status register of the flash.
     */
    private static enum Status1 implements NativeBitMask {

        /** Block protected flag. */
        BP0(3),

        /** Block protected flag. */
        BP1(4),

        /** Block protected flag. */
        BP2(5),

        /** Busy flag. */
        BUSY(1),

        /** Sector protect flag. */
        SEC(7),

        /** Status register protect flag. */
        SRP0(8),

        /** Top/bottom protect flag. */
        TB(6),

        /** Write enable flag. */
        WEL(2);

        private final int mask;

        private Status1(final int mask) {
            this.mask = mask;
        }

        /**
         * getMask and getValue return the same constructor number. How that number is matched
         * against the register byte is decided by NativeUtils.bitMaskToEnumSet.
         */
        public int getMask() {
            return mask;
        }

        public int getValue() {
            return mask;
        }
    }

    /**
     * The bit mask for the second status register of the flash.
     */
    private static enum Status2 implements NativeBitMask {

        /** Complement protect flag. */
        CMP(7),

        /** Security register lock bit. */
        LB0(3),

        /** Security register lock bit. */
        LB1(4),

        /** Security register lock bit. */
        LB2(5),

        /** Security register lock bit. */
        LB3(6),

        /** Quad enable. */
        QE(2),

        /** Status register protection bit used with WP pin. */
        SRP1(1),

        /** Suspend status flag. */
        SUS(8);

        private final int mask;

        private Status2(final int mask) {
            this.mask = mask;
        }

        public int getMask() {
            return mask;
        }

        public int getValue() {
            return mask;
        }
    }

    public static final int SIZE_4K = 4 * 1024;

    public static final int SIZE_32K = 32 * 1024;

    public static final int SIZE_64K = 64 * 1024;

    /**
     * Detects Winbond Flash chips on given SPI bus.
     * 
     * @param spiBus
     *            the SPI bus.
     * @return a map that contains all detected Flash chips addressed by their device number. Is never
     *         <code>null</code> but can be empty if no Flash chip could be detected.
     * @throws IOException
     *             i/o error
     */
    public static Map<Integer, FlashMemoryDevice> detect(final SpiBus spiBus) throws IOException {

        final Map<Integer, FlashMemoryDevice> detectedChips = new HashMap<>();

        // Probes slave numbers 0 to 7 with a fresh instance each, so every probe sends its own
        // JEDEC ID request. Instances whose ID does not match are dropped.
        for (int spiSlave = 0; spiSlave < 8; spiSlave++) {

            final WinbondSpiFlash flash = new WinbondSpiFlash(spiBus, spiSlave);

            final int manufacturerId = flash.getManufacturerId();
            final int memoryType = flash.getMemoryType();

            if (manufacturerId == 0xef && memoryType == 0x40) {
                // is a Winbond flash
                detectedChips.put(flash.getDeviceNumber(), flash);
            }
        }

        // The result is keyed by getDeviceNumber, which is the slave number, and has no defined
        // iteration order.
        return detectedChips;
    }

    /**
     * Calculates the maximum step of the erase command that can be used for erasing
     * <code>length</code> bytes at given <code>address</code>. The maximum step
     * can either be {@link Instruction#BLOCK_ERASE_32}, {@link Instruction#BLOCK_ERASE_64}
     * or {@link Instruction#SECTOR_ERASE}.
     * 
     * @param address
     *            the address of the data to erase.
     * @param length
     *            the size of the data to erase in bytes.
     * @return the maximum step to use to erase <code>length</code> bytes at <code>address</code>.
     */
    public static final int determineEraseStep(final int address, final int length) {

        // Picks the largest block that both starts at address and fits into length. For example,
        // address 0x8000 with length 100K gives 32K, because 0x8000 is 32K aligned but not 64K
        // aligned. The address must be 4K aligned; with assertions disabled an unaligned address
        // still gets 4K.
        int eraseStep;
        if (length >= SIZE_64K) {
            if (address % SIZE_64K == 0) {
                eraseStep = SIZE_64K;
            } else if (address % SIZE_32K == 0) {
                eraseStep = SIZE_32K;
            } else {
                assert address % SIZE_4K == 0;
                eraseStep = SIZE_4K;
            }
        } else if (length >= SIZE_32K) {
            if (address % SIZE_32K == 0) {
                eraseStep = SIZE_32K;
            } else {
                assert address % SIZE_4K == 0;
                eraseStep = SIZE_4K;
            }
        } else {
            // must be a multiple of 4k
            assert address % SIZE_4K == 0;
            eraseStep = SIZE_4K;
            assert address % eraseStep == 0;
        }

        return eraseStep;
    }

    /**
     * Determines the minimum number of {@link Instruction#BLOCK_ERASE_32},
     * {@link Instruction#BLOCK_ERASE_64} or {@link Instruction#SECTOR_ERASE}
     * to erase <code>length</code> bytes and returns each erase instruction
     * together with the address to put into the instruction.
     * 
     * @param address
     *            the start address of the data that shall be erased.
     * @param length
     *            the length in bytes of the data that shall be erased.
     * @return a {@link Map} containing all the erase instructions to Execute and their
     *         address where to start erasing. The {@link Map} is never <code>null</code>
     *         and sorted according to the address of the instruction to execute (see
     *         {@link Map#entrySet()}.
     */
    public static final Map<Integer, Instruction> getEraseInstructions(final int address, final int length) {

        final Map<Integer, Instruction> result = new LinkedHashMap<>();

        // length should be a multiple of 4K. Otherwise the last 4K step runs past endAddress and
        // the final assert fails.
        final int endAddress = address + length;
        int currentAddress = address;
        int currentAmount;
        // currentAddress only grows, so keys are unique and the LinkedHashMap keeps them in
        // ascending order. A length of 0 yields an empty map. For example, 0x7000 with length
        // 0x11000 gives a sector erase at 0x7000, then 32K erases at 0x8000 and 0x10000.
        while (currentAddress < endAddress) {
            currentAmount = determineEraseStep(currentAddress, endAddress - currentAddress);

            final Instruction instruction;
            switch (currentAmount) {
                case SIZE_64K:
                    instruction = Instruction.BLOCK_ERASE_64;
                    break;
                case SIZE_32K:
                    instruction = Instruction.BLOCK_ERASE_32;
                    break;
                case SIZE_4K:
                    instruction = Instruction.SECTOR_ERASE;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid erase size " + currentAmount);
            }

            result.put(currentAddress, instruction);

            currentAddress += currentAmount;
        }
        assert currentAddress == endAddress;

        return result;
    }

    private final SpiBus bus;

    private byte[] jedecId;

    private final int spiSlaveNumber;

    // use this buffer during transmissions to save memory allocations.
    // 256 bytes data + write commands address + write command code.
    private final ByteSequence transmit = new ByteSequence(256 + 3 + 1);

    /**
     * Creates a new instance.
     * The SPI bus must have been opened before calling any methods on this WinbondSpiFlash.
     * 
     * @param spiBus
     *            the bus to communicate with the flash.
     * @param spiSlaveNumber
     *            the SPI slave number to use for communication with the flash.
     */
    WinbondSpiFlash(final SpiBus spiBus, final int spiSlaveNumber) {
        super();
        // The constructor does not talk to the bus. The first bus access happens on the first
        // method call.
        this.bus = spiBus;
        this.spiSlaveNumber = spiSlaveNumber;
    }

    @Override
    public final InputStream createInputStream(final int address) {
        return new FlashInputStream(address);
    }

    @Override
    public final OutputStream createOutputStream(final int address, final int size) {
        return new FlashOutputStream(address, size);
    }

    /**
     * Dumps the status registers of the Flash to the given {@link PrintStream}.
     * 
     * @param out
     *            the {@link PrintStream} to dump the status register to.
     * @throws IOException
     *             i/o error.
     */
    public final void dumpStatus(final PrintStream out) throws IOException {

        // Only flags that are currently set are printed, one per line, register 1 first and then
        // register 2.
        final Set<Status1> status1 = getStatus1();
        for (final Status1 status : status1) {
            out.println(status);
        }

        final Set<Status2> status2 = getStatus2();
        for (final Status2 status : status2) {
            out.println(status);
        }
    }

    @Override
    public final void erase(final int address, final int size) throws IOException {
        // we can only erase full sectors (4k aligned)
        if (address % SIZE_4K != 0 || size % SIZE_4K != 0) {
            // The assert only runs with assertions enabled. The size check below applies to the
            // aligned path only.
            assert size < SIZE_4K : "Erasing data that is not aligned to a sector should only be done for small data sizes.";
            eraseUnaligned(address, size);
            return;
        }

        if (address + size > getSize()) {
            throw new IOException(String.format(
                    "Address + length (%d + %d) must not exceed the size of this flash (%d)!",
                    Integer.valueOf(address),
                    Integer.valueOf(size),
                    Integer.valueOf(getSize())));
        }

        for (final Map.Entry<Integer, Instruction> command : getEraseInstructions(address, size).entrySet()) {
            sendEraseCommand(command.getValue(), command.getKey().intValue());
        }
    }

    @Override
    public final int getDeviceNumber() {
        return getSpiSlaveNumber();
    }

    @Override
    public final int getSectorSize() {
        return SIZE_4K;
    }

    @Override
    public final int getSize() throws IOException {
        // Only the low nibble of the capacity byte is used. For example, a capacity byte of 0x18
        // gives 8, so 1 << 7 = 128 Mbit, which is 128 * 1024 * 1024 / 8 = 16,777,216 bytes.
        final int capacity = getCapacity() & 0xf;
        final int bits = 1 << (capacity - 1); // 2^(capacity-1)
        final int sizeInMbyte = bits * 1024 * 1024;
        return sizeInMbyte / Byte.SIZE;
    }

    /**
     * Converts a 24bit address into a 3 byte array.
     * 
     * @param address
     *            the 24bit address to convert.
     * @return an array with 3 bytes (MSB first).
     */
    private byte[] addressToBytes(final int address) {
        // Only the low 24 bits are sent and higher bits are dropped. For example, 0x012345 becomes
        // {0x01, 0x23, 0x45}.
        return new byte[] {
                (byte) ((address & 0xff0000) >> 16),
                (byte) ((address & 0xff00) >> 8),
                (byte) (address & 0xff) };
    }

    /**
     * Erases data that does not fit exactly into a sector. This implementation reads all data from
     * the flash sector at the time (erase unit is sector size), calculates the offset to start
     * erasing in this sector and fills the remaining bytes to erase with the value of an erased byte.
     * The same is done for all sectors that might cover the <code>address</code> + <code>length</code>
     * to erase.
     * 
     * @param address
     *            the address to erase
     * @param length
     *            the number of bytes to erase
     * @throws IOException
     *             i/o error
     */
    private final void eraseUnaligned(final int address, final int length)
            throws IOException {

        LogHelper.info(
                this,
                "Erasing unaligned: slave=%d,address=0x%04x,lenght=%d",
                Integer.valueOf(getSpiSlaveNumber()),
                Integer.valueOf(address),
                Integer.valueOf(length));

        // Rounds down to the start of the 4K sector. alignedCount rounds the covered span up to
        // whole sectors. For example, address 0x1234 with length 0x100 gives alignedAddress
        // 0x1000, endOffset 0x334 and alignedCount 0x1000. Address 0x1F00 with length 0x200 gives
        // endOffset 0x1100, so two sectors (0x2000 bytes) are covered.
        final int alignedAddress = address & ~0x0fff;
        // number of bytes from the start of the first sector up to the end of the range to erase
        final int endOffset = address - alignedAddress + length;
        final int alignedCount =
                endOffset % SIZE_4K == 0 ? endOffset :
                        (endOffset & ~0x0fff) + SIZE_4K;
        // The old content of every covered sector is saved before erasing, because the erase wipes
        // whole sectors, not just the requested range.
        final byte[] buffer = readData(alignedAddress, alignedCount);
        // get the offset in data to start
        final int offset = address - alignedAddress;

        final byte[] eraseBuffer;

        try {
            // eraseBuffer is the same array as buffer, so the fill below changes exactly what the
            // finally block writes back.
            eraseBuffer = buffer;

            for (final Map.Entry<Integer, Instruction> command : getEraseInstructions(alignedAddress, alignedCount)
                    .entrySet()) {
                sendEraseCommand(command.getValue(), command.getKey().intValue());
            }

            // The erased value is read back from the device instead of being assumed. One byte at
            // the start of the freshly erased range is enough.
            final byte value = readData(alignedAddress, 1)[0];

            Arrays.fill(eraseBuffer, offset, offset + length, value);
        } finally {
            // The write-back sits in finally, so the saved bytes are programmed again even if
            // erasing or filling throws. Its size equals alignedCount, so the output stream's end
            // check is met exactly.
            try (OutputStream os = createOutputStream(alignedAddress, alignedCount)) {
                os.write(buffer);
            }
        }
    }

    /**
     * @return the capacity byte encoded into the JECEC ID of the flash.
     * @throws IOException
     *             if the capacity cannot be read from the Flash.
     */
    private int getCapacity() throws IOException {
        return getJedecId()[2] & 0xff;
    }

    /**
     * Reads the JEDEC ID as byte array in following format:
     * <ol>
     * <li>manufacturer ID</li>
     * <li>memory type</li>
     * <li>capacity</li>
     * </ol>
     * 
     * @return the JEDEC ID of the Flash.
     * @throws IOException
     *             if the ID cannot be read from the Flash.
     */
    private byte[] getJedecId() throws IOException {
        // The ID is read once and cached for the lifetime of this instance. If the read throws,
        // the field stays null and the next call retries.
        if (jedecId == null) {
            jedecId = sendInstruction(Instruction.JEDEC_ID, 3);
        }
        return jedecId;
    }

    /**
     * @return the manufacturer ID encoded into the JECEC ID of the flash.
     * @throws IOException
     *             if the ID cannot be read from the Flash.
     */
    private int getManufacturerId() throws IOException {
        return getJedecId()[0] & 0xff;
    }

    /**
     * @return the memory type encoded into the JECEC ID of the flash.
     * @throws IOException
     *             if the type cannot be read from the Flash.
     */
    private int getMemoryType() throws IOException {
        return getJedecId()[1] & 0xff;
    }

    /**
     * @return the currently used SPI slave number assigned to this flash.
     */
    private int getSpiSlaveNumber() {
        return spiSlaveNumber;
    }

    /**
     * Reads the first status register from Winbond Flash.
     * 
     * @return a Set with currently activated <code>Status1</code> bit masks.
     * @throws IOException
     *             if the status cannot be read from the Flash.
     */
    private Set<Status1> getStatus1() throws IOException {
        return NativeUtils.bitMaskToEnumSet(Status1.class, sendInstruction(Instruction.READ_STATUS_1, 1)[0]);
    }

    /**
     * Reads the second status register from Winbond Flash.
     * 
     * @return a Set with currently activated <code>Status2</code> bit masks.
     * @throws IOException
     *             if the status cannot be read from the Flash.
     */
    private Set<Status2> getStatus2() throws IOException {
        return NativeUtils.bitMaskToEnumSet(Status2.class, sendInstruction(Instruction.READ_STATUS_2, 1)[0]);
    }

    /**
     * Programs the passed <code>program</code>.
     * 
     * @param address
     *            the address of the byte table to program.
     * @param program
     *            the byte array to program into the flash.
     * @param offset
     *            the start offset.
     * @param length
     *            the number of bytes to program.
     * @throws IOException
     *             i/o error
     */
    private void pageProgram(final int address, final byte[] program, final int offset, final int length)
            throws IOException {
        // The 256-byte limit matches the data part of the transmit buffer, which is 1 command byte
        // + 3 address bytes + 256 data bytes.
        if (length > 0x100) {
            throw new IOException("Data size to program must not exceed 256 bytes but was " + length);
        }
        // allocated memory only once...
        synchronized (transmit) {
            // setWriteEnable itself clears and fills transmit, so it must run before the buffer is
            // built here. The nested lock on transmit is taken by the same thread, so it does not
            // block.
            setWriteEnable(true);
            transmit.clear();
            transmit.add(new byte[] { Instruction.PAGE_PROGRAM.getCode() });
            transmit.add(addressToBytes(address));
            transmit.add(program, offset, length);
            writeRead(getSpiSlaveNumber(), 0, null, transmit);
            // Polls until the program cycle has finished, so the next command never starts while
            // the flash is busy.
            waitWhileBusy();
        }
    }

    /**
     * Sends the {@link Instruction#READ_DATA} instruction to flash and reads <code>count</code>
     * bytes from <code>address</code> on into <code>outputStream</code>.
     * 
     * @param outputStream
     *            the {@link OutputStream} to pass the read bytes into.
     * @param address
     *            the address to start reading the bytes from.
     * @param count
     *            the number of bytes to read from flash.
     * @throws IOException
     *             i/o error
     */
    private void read(final OutputStream outputStream, final int address, final int count)
            throws IOException {
        sendInstruction(Instruction.READ_DATA, count, outputStream, addressToBytes(address));
    }

    /**
     * Reads <code>count</code> bytes from <code>address</code>.
     * 
     * @param address
     *            the address to start reading the bytes from.
     * @param count
     *            the number of bytes to read.
     * @throws IOException
     *             if the read operation fails.
     * @return the byte array of length <code>count</code>.
     */
    private byte[] readData(final int address, final int count) throws IOException {

        // The returned array holds whatever the bus wrote, which is normally count bytes.
        try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(count)) {

            read(outputStream, address, count);

            return outputStream.toByteArray();
        }
    }

    /**
     * Sends one of the given erase instructions.
     * 
     * @param instruction
     *            the instruction
     * @param address
     *            the start address for erasing.
     * @throws IOException
     *             i/o error
     */
    private void sendEraseCommand(final Instruction instruction, final int address)
            throws IOException {
        synchronized (transmit) {
            // As with page programming, write enable is sent before every erase command and before
            // transmit is rebuilt.
            setWriteEnable(true);
            transmit.clear();
            transmit.add(new byte[] { instruction.getCode() });
            transmit.add(addressToBytes(address));
            writeRead(getSpiSlaveNumber(), 0, null, transmit);
            waitWhileBusy();
        }
    }

    /**
     * Sends the given {@link Instruction} and reads <code>count</code> return bytes.
     * 
     * @param instruction
     *            the instruction
     * @param count
     *            the number of bytes to read from the flash.
     * @return the result bytes read from the flash.
     * @throws IOException
     *             i/o error
     */
    private byte[] sendInstruction(final Instruction instruction, final int count)
            throws IOException {

        byte[] returnValue = null;

        // 3 is only the initial capacity. The result holds as many bytes as the bus writes,
        // normally count.
        try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(3)) {

            sendInstruction(instruction, count, outputStream);
            returnValue = outputStream.toByteArray();
        }

        return returnValue;
    }

    /**
     * Sends the given {@link Instruction} together with optional parameters and
     * reads <code>count</code> return bytes into <code>outputStream</code>.
     * 
     * @param instruction
     *            the instruction
     * @param count
     *            the number of bytes to read from the flash.
     * @param outputStream
     *            the {@link OutputStream} to pass the read bytes into.
     * @param parameters
     *            additional parameters for the instruction
     * @throws IOException
     *             i/o error
     */
    private void sendInstruction(final Instruction instruction, final int count, final OutputStream outputStream,
            final byte... parameters) throws IOException {
        // All commands share the single transmit buffer. Locking on it keeps one thread's command
        // bytes from being mixed with another's.
        synchronized (transmit) {
            transmit.clear();
            transmit.add(new byte[] { instruction.getCode() });
            transmit.add(parameters);
            // write command and optional parameters to flash
            writeRead(getSpiSlaveNumber(), count, outputStream, transmit);
        }
    }

    /**
     * Sets the write enable flag in the first status register of the flash.
     * 
     * @param enable
     *            if enabled <code>true</code> the Flash can be written.
     * @throws IOException
     *             i/o error
     */
    private void setWriteEnable(final boolean enable) throws IOException {
        final Instruction instruction;
        if (enable) {
            instruction = Instruction.WRITE_ENABLE;
        } else {
            instruction = Instruction.WRITE_DISABLE;
        }
        sendInstruction(instruction, 0);
    }

    /**
     * Blocks the current thread until the flash is no longer busy.
     * 
     * @throws IOException
     *             i/o error
     */
    private void waitWhileBusy() throws IOException {
        // Reads status register 1 on every pass, with only Thread.yield between reads. The method
        // returns only once BUSY is no longer set.
        while (getStatus1().contains(Status1.BUSY)) {
            Thread.yield();
        }
    }

    /**
     * Writes the data provided via the {@code writeBuffer} to the connect SPI device and receives up to
     * {@code numberOfBytesToRead} bytes.
     * 
     * @param slaveNumber
     *            if there are multiple SPI devices connected this value specifies the slave
     *            number/address to communicate with.
     * @param numberOfBytesToRead
     *            number of bytes to read back from the SPI slave.
     * @param outputStream
     *            the {@link OutputStream} that will receive the output from the SPI slave. If
     *            <code>null</code>, no output will actually be processed, though
     *            <code>numberOfBytesToRead</code> are still received from the SPI slave.
     * @param writeBuffer
     *            all bytes from this stream will be written to the SPI slave. When this method
     *            returns, all bytes to write have been consumed from the buffer.
     * @throws IOException
     *             i/o error.
     */
    private void writeRead(final int slaveNumber, final int numberOfBytesToRead, final OutputStream outputStream,
            final ByteSequence writeBuffer) throws IOException {
        bus.writeRead(slaveNumber, numberOfBytesToRead, outputStream, writeBuffer);
    }
}
