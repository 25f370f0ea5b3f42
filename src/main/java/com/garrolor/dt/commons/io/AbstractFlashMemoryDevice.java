package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * API to abstract access to a flash memory.
 */
public abstract class AbstractFlashMemoryDevice implements FlashMemoryDevice {
    /**
     * Reads from the start address up to getSize(); the position only moves forward.
     */
    private class FlashInputStream extends InputStream {
        private int address;

        public FlashInputStream(final int startAddress) {
            this.address = startAddress;
        }

        /** {@inheritDoc} */
        @Override
        public int read() throws IOException {
            final byte[] buffer = new byte[1];
            final int read = read(buffer, 0, 1);
            // Masking keeps a byte of 0xff as 255, so it is not mistaken for the -1 end of stream.
            return read > 0 ? buffer[0] & 0xff : read;
        }

        /** {@inheritDoc} */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (off < 0 || len < 0 || len > b.length - off) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }
            if (address >= getSize()) {
                return -1; // EOF
            }
            // Clamped so a read never goes past getSize(). For example, size 100, address 96 and
            // len 10 read 4 bytes.
            final int read = Math.min(len, getSize() - address);
            readFlashData(address, b, off, read);
            address += read;
            return read;
        }
    }

    /**
     * Accepts writes only inside [startAddress, startAddress + length).
     */
    private class FlashOutputStream extends OutputStream {
        private int address;
        private final int endAddress;

        FlashOutputStream(final int startAddress, final int length) {
            this.address = startAddress;
            this.endAddress = startAddress + length;
        }

        /** {@inheritDoc} */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // A write that would cross the end is rejected whole, and none of it is written.
            if (this.address + len > this.endAddress) {
                throw new IOException("Reached end of assigned addresses!");
            }
            writeFlashData(this.address, b, off, len);
            this.address += len;
        }

        /** {@inheritDoc} */
        @Override
        public void write(int b) throws IOException {
            // Only the low 8 bits of b are kept.
            write(new byte[] { (byte) b }, 0, 1);
        }
    }

    private final int sectorSize;
    private final int size;

    /**
     * @param sectorSize flash sector size in bytes
     * @param size total memory size in bytes
     */
    protected AbstractFlashMemoryDevice(final int sectorSize, final int size) {
        this.sectorSize = sectorSize;
        this.size = size;
    }

    /** {@inheritDoc} */
    @Override
    public final InputStream createInputStream(final int address) {
        return new FlashInputStream(address);
    }

    /** {@inheritDoc} */
    @Override
    public final OutputStream createOutputStream(final int address, final int length) {
        return new FlashOutputStream(address, length);
    }

    /** {@inheritDoc} */
    @Override
    public final void erase(final int address, final int length) throws IOException {
        /* The flash can only by erased in sector sizes that are aligned to module borders. So we need to read the data
         * from adjacent sectors and write it back afterwards. Suppose flash memory contains "111133333". Now we erase
         * address 3 (0-based) and length 3, so our erase using flash sectors would result in "000..0000". Now we have to
         * pre-read the first two bytes "11", then erase the complete 5 bytes "000..0000" and then write both blocks
         * back in order to get the desired result "110..0000". A side effect of this approach is to make erase() a
         * relatively expensive operation.
         */

        int headOffset = (address - startOfSector(address));
        // Rejects a startOfSector result above address.
        if (headOffset < 0) {
            throw new IOException("headOffset must not be negative but was " + headOffset);
        }
        final int newStart = address - headOffset;

        // pre-read start of the sector if we start within a sector
        byte[] startData = null;
        // Bytes from the sector start up to address must survive the sector erase, so they are
        // read before eraseRange. For example, with sector size 4096, address 5000 and length
        // 1000, headOffset is 904 and 4096..4999 is pre-read.
        if (headOffset > 0) {
            startData = new byte[headOffset];
            readFlashData(address - headOffset, startData, 0, headOffset);
        }

        // We need to pre-read end of sector 2 in this example as address+length is in sector 2 (indices 5..7).
        final int endAddress = address + length;
        // Per endOfSector's contract, an endAddress on a sector boundary yields the end of the
        // following sector; that whole sector is then pre-read and restored. Continuing the
        // example, endAddress 6000 gives newEnd 8192 and a tail of 2192 bytes.
        final int newEnd = endOfSector(endAddress); // points to first byte behind the aligned
        final int endTailOffset = newEnd - endAddress;
        byte[] endData = null;
        if (endTailOffset > 0) {
            endData = new byte[endTailOffset];
            readFlashData(endAddress, endData, 0, endTailOffset);
        }

        // Now we have to write 000..0000
        eraseRange(newStart, newEnd);

        // write read start if needed
        if (startData != null) {
            // Restored in place, so only [address, endAddress) ends up erased.
            writeFlashData(address - headOffset, startData, 0, headOffset);
        }
        // write end if needed
        if (endData != null) {
            writeFlashData(endAddress, endData, 0, endTailOffset);
        }
    }

    /**
     * @return flash sector size in bytes
     */
    @Override
    public final int getSectorSize() {
        return this.sectorSize;
    }

    /**
     * @return total memory size in bytes
     */
    @Override
    public final int getSize() {
        return this.size;
    }

    /**
     * @return the first address behind the sector containing <code>address</code>, i.e. the start of the next
     * sector
     */
    protected abstract int endOfSector(int address) throws IOException;

    /**
     * Erase a set of sectors.
     */
    protected abstract void eraseRange(int startAddress, int endAddress) throws IOException;

    /**
     * An empty array counts as empty.
     */
    protected final boolean isBlockEmpty(byte[] writeBlock) {
        for (byte b : writeBlock) {
            if (b != (byte) 0xff) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called when {@link #writeFlashData(int, byte[], int, int)} is finished.
     */
    protected abstract void onWriteFlashDataFinish(int address, int length) throws IOException;

    /**
     * Called when {@link #writeFlashData(int, byte[], int, int)} is started.
     */
    protected abstract void onWriteFlashDataStart(int address, int length) throws IOException;

    /**
     * Do the low level read of up to {@link #readBlockLength(int, int)} bytes.
     */
    protected abstract byte[] readBlock(int address, int length) throws IOException;

    protected abstract int readBlockLength(int address, int length);

    /**
     * Reads in blocks aligned by readHeadOffset and copies out only the requested part. For
     * example, with head offset 4, block length 16, address 20 and length 30, it reads 16..31 and
     * uses 12 bytes, then reads 32..47 and uses 16, then uses 2 bytes of the next block.
     */
    protected final void readFlashData(int address, byte[] content, int offset, int length) throws IOException {
        int totalRead = 0;

        while (totalRead < length) {
            final int thisAddress = address + totalRead;
            final int remaining = length - totalRead;
            final int headOffset = readHeadOffset(thisAddress);
            // readBlockLength must return more than headOffset; otherwise useSize is not positive
            // and the loop never advances.
            final int blockSize = readBlockLength(thisAddress - headOffset, remaining + headOffset);
            final int useSize;
            if (remaining + headOffset >= blockSize) { // ok we can read in a batch
                useSize = blockSize - headOffset;
            } else {
                useSize = remaining;
            }

            // readBlock must return at least headOffset + useSize bytes.
            final byte[] tmpBuf = readBlock(thisAddress - headOffset, blockSize);
            System.arraycopy(tmpBuf, headOffset, content, offset + totalRead, useSize);

            totalRead += useSize;
        }
    }

    /**
     * @return how many bytes to the chunk boundaries exist?
     */
    protected abstract int readHeadOffset(int address);

    /**
     * For example, with sector size 0x1000, address 0x1234 gives 0x1000.
     */
    protected int startOfSector(int address) throws IOException {
        /* Generic implementation clears the offset bits within the sector. We can use bit and because getSectorSize()
         * must be a power of two due to the semantics of FlashMemoryDevice.
         */
        return address & ~(this.sectorSize - 1);
    }

    protected abstract void writeBlock(int address, byte[] writeBlock) throws IOException;

    protected abstract int writeBlockLength(int address, int length);

    /**
     * onWriteFlashDataStart and onWriteFlashDataFinish are called once for the whole range; Finish
     * is skipped if a block write throws.
     */
    protected final void writeFlashData(int address, byte[] content, int offset, int length) throws IOException {
        onWriteFlashDataStart(address, length);

        int totalWritten = 0;
        while (totalWritten < length) {
            final int thisAddress = address + totalWritten;
            final int remaining = length - totalWritten;
            final int headOffset = writeHeadOffset(thisAddress);
            final int alignedAddress = thisAddress - headOffset;
            final int blockSize = writeBlockLength(alignedAddress, remaining + headOffset);
            final byte[] writeBlock = new byte[blockSize];
            // Padding uses 0xff, the value isBlockEmpty treats as empty.
            if (headOffset > 0) {
                // fill all leading chunks with 0xff!
                Arrays.fill(writeBlock, 0, headOffset, (byte) 0xff);
            }
            final int useSize;

            // The data fills the block to its end only when enough remains; otherwise the tail is
            // padded too.
            if (remaining + headOffset >= blockSize) { // ok we can write in a batch
                useSize = blockSize - headOffset;
                System.arraycopy(content, offset + totalWritten, writeBlock, headOffset, useSize);
            } else {
                // content length must be smaller than block size!
                useSize = remaining;
                System.arraycopy(content, offset + totalWritten, writeBlock, headOffset, useSize);

                // fill all trailing chunks with 0xff!
                Arrays.fill(writeBlock, headOffset + useSize, writeBlock.length, (byte) 0xff);
            }

            // This also skips data that is itself all 0xff, so those addresses keep whatever the
            // flash held.
            if (!isBlockEmpty(writeBlock)) { // skip writing of block contents consisting of only 0xff
                writeBlock(alignedAddress, writeBlock);
            }

            totalWritten += useSize;
        }

        onWriteFlashDataFinish(address, length);
    }

    /**
     * @return how many bytes to the chunk boundaries exist?
     */
    protected abstract int writeHeadOffset(int address);
}
