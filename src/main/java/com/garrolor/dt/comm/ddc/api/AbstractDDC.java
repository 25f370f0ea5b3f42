/*
 * Base DDC communication over an I2C-style bus: subclasses supply the raw transfers ddcRead,
 * ddcciRead and ddcWrite, and every operation here is built on them. Stream reads and writes take
 * the bus address and the poll, read and write command bytes from the DDCSetting. When the setting
 * supports polling, the pending byte count is read with the poll command before reading. Otherwise
 * fixed waits and requested sizes stand in for the count. EDID access uses an explicit bus address
 * and offset instead of the stream commands.
 */
package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.Constants;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

public abstract class AbstractDDC extends AbstractComm implements DDC {
    /**
     * Milliseconds to wait between poll attempts while waiting for data.
     */
    private static final byte DDC_SLEEP_AFTER_POLL = 15;
    /**
     * Milliseconds to pause after each 8-byte EDID chunk before writing the next one.
     */
    private static final byte SLEEP_AFTER_EDID_WRITE_MS = 5;
    public static final int NANAO_I2C_MAX_DATA_LENGTH = 128;
    public static final int NANAO_I2C_MAX_DATA_LENGTH_FOR_AYAME = 32;

    protected AbstractDDC(final DDCSetting setting) {
        super(setting);
    }

    @Override
    public final byte[] read(final byte startOffset, final int bytesToRead) throws ResourceException {
        final byte[] data = new byte[bytesToRead];
        ddcRead(getDDCSetting().getBusAddress(), startOffset, data, bytesToRead);
        return data;
    }

    @Override
    public byte[] readDdcci(final byte writeAddress, final byte[] writeBytes, final int bytesToRead) throws ResourceException {
        final byte[] data = new byte[bytesToRead];
        final DDCSetting setting = getDDCSetting();
        // The caller's writeAddress fills the bus address slot and the setting's write command
        // fills the offset slot of ddcciRead.
        ddcciRead(writeAddress, setting.getCommandBytes().getWriteCommand(), writeBytes, data, bytesToRead);
        return data;
    }

    @Override
    public final byte[] readEdid(final byte i2cBusAddress) throws ResourceException {
        final byte[] edid = new byte[Constants.EDID_SIZE];
        // Reads a whole EDID block from offset 0 at the given bus address in a single transfer.
        ddcRead(i2cBusAddress, (byte) 0x00, edid, edid.length);
        return edid;
    }

    @Override
    public final void write(byte startOffset, final byte[] bytes) throws ResourceException {
        ddcWrite(getDDCSetting().getBusAddress(), startOffset, bytes);
    }

    @Override
    public final void writeDalEdid(final byte[] edid) throws ResourceException {
        // Fixed offset and bus address; the bus address equals DDC.DEFAULT_EDID_ADDRESS, and the
        // whole array goes out in one ddcWrite.
        final byte edidStartOffset = 0x45;
        final byte edidBusAddress = (byte) 0xA0;
        ddcWrite(edidBusAddress, edidStartOffset, edid);
    }

    @Override
    public final void writeEdid(final byte[] data, final byte i2cBusAddress) throws ResourceException {
        // Only a full-size EDID block is accepted; anything else fails before any byte is written.
        if (data.length != Constants.EDID_SIZE) {
            throw new IllegalArgumentException("edid.length must be 128 but was " + data.length + "!");
        }
        // write
        final byte[] i2cWrite = new byte[8];
        // Writes 16 chunks of 8 bytes at offsets 0, 8, ..., 120, covering 128 bytes; 120 still
        // fits a signed byte, so the cast keeps every offset positive.
        for (int i = 0; i < 16; i++) {
            final byte startOffset = (byte) (i * 8);
            // The same 8-byte buffer is reused; each chunk is passed to ddcWrite before the next
            // copy overwrites it.
            System.arraycopy(data, startOffset, i2cWrite, 0, i2cWrite.length);
            ddcWrite(i2cBusAddress, startOffset, i2cWrite);
            ThreadHelper.uninterruptableSleep(SLEEP_AFTER_EDID_WRITE_MS);
        }
    }

    /**
     * Reads {@code bytesToRead} at {@code busAddress}, starting at {@code startOffset}.
     */
    protected abstract void ddcRead(byte busAddress, byte startOffset, byte[] bytes, int bytesToRead) throws ResourceException;

    /**
     * Reads {@code bytesToRead} at {@code busAddress}, starting at {@code startOffset},
     * where we first need to write {@code writeBytes}.
     */
    protected abstract void ddcciRead(byte busAddress, byte startOffset, byte[] writeBytes, byte[] bytes, int bytesToRead) throws ResourceException;

    protected abstract void ddcWrite(byte busAddress, byte startOffset, byte[] bytes) throws ResourceException;

    @Override
    protected final byte[] doClear() throws ResourceException {
        final byte[] bytes;
        // Without command bytes isPollCommandSupported is false, so settings lacking CommandBytes
        // also take the else branch.
        if (getDDCSetting().isPollCommandSupported()) {
            // poll how many bytes are available and clear them
            byte[] temp = new byte[1]; // because of getAvailableByteCount(...)
            // Example: a poll result of 0x10 allocates 16 bytes, which are read and returned as
            // the discarded data; a result of 0 returns an empty array without reading.
            bytes = new byte[getAvailableByteCount(temp)];
            if (bytes.length > 0) {
                // read the clear data from the device
                ddcRead(getDDCSetting().getBusAddress(), getDDCSetting().getCommandBytes().getReadCommand(), bytes, bytes.length);
            }
        } else {
            // as we cannot poll the device wait some time before trying to read
            ThreadHelper.uninterruptableSleep(100);
            // Without polling the pending amount is unknown, so after the 100 ms wait nothing is
            // read and an empty array is returned.
            bytes = new byte[0];
        }
        return bytes;
    }

    @Override
    protected final int doRead(final byte[] bytes) throws ResourceException {
        // An empty buffer returns at once without touching the bus.
        if (bytes.length == 0) {
            return 0;
        }

        int bytesReadTotal = 0;
        do {
            // At most 255 bytes are awaited per round, matching the 0 to 255 range of the one-byte
            // poll count.
            final int bytesAvailable = waitUntilBytesAreAvailable(Math.min(bytes.length - bytesReadTotal, 255), getReadTimeout());
            // A round that ends with nothing available stops the read and returns the bytes
            // gathered so far, possibly 0.
            if (bytesAvailable == 0) {
                return bytesReadTotal;
            }
            // limit bytes to read to max value of bytes and available
            int bytesToRead = Math.min(bytes.length - bytesReadTotal, bytesAvailable);

            // Only possible in the first round when the whole buffer is available, e.g. 20 wanted
            // and 20 available; then the caller's array is filled directly.
            if (bytesToRead == bytes.length) {
                // use current array the read with one call and return
                ddcRead(getDDCSetting().getBusAddress(), getDDCSetting().getCommandBytes().getReadCommand(), bytes, bytesToRead);
                return bytesToRead;
            } else {
                // Otherwise the chunk goes through a temporary array and is appended at
                // bytesReadTotal. Example: 300 wanted, the first round waits for 255 and copies
                // them to 0..254, the next waits for 45 and copies them to 255..299.
                final byte[] temp = new byte[bytesToRead];
                ddcRead(getDDCSetting().getBusAddress(), getDDCSetting().getCommandBytes().getReadCommand(), temp, bytesToRead);
                System.arraycopy(temp, 0, bytes, bytesReadTotal, bytesToRead);
                bytesReadTotal += bytesToRead;
            }
        } while (bytesReadTotal != bytes.length);
        return bytes.length;
    }

    @Override
    protected final int doWrite(final byte[] bytes) throws ResourceException {
        final DDCSetting setting = getDDCSetting();
        ddcWrite(setting.getBusAddress(), setting.getCommandBytes().getWriteCommand(), bytes);
        // The whole array is sent in one ddcWrite call and its full length is reported.
        return bytes.length;
    }

    protected final DDCSetting getDDCSetting() {
        return (DDCSetting) super.getResourceSetting();
    }

    /**
     * Reads one byte with the poll command into the caller's one-byte buffer; the mask turns a raw
     * byte of -1 into 255, so the count is always 0 to 255.
     */
    private final int getAvailableByteCount(final byte[] outDirectlyGetsSet) throws ResourceException {
        final DDCSetting setting = getDDCSetting();
        ddcRead(setting.getBusAddress(), setting.getCommandBytes().getPollCommand(), outDirectlyGetsSet, 1);
        // mask sign bit
        return outDirectlyGetsSet[0] & 0xFF;
    }

    /**
     * Polls every DDC_SLEEP_AFTER_POLL ms until at least maxBytes are pending or
     * timeoutMilliseconds pass, then returns the last count, which may be below maxBytes or 0.
     */
    private int waitUntilBytesAreAvailable(int maxBytes, final int timeoutMilliseconds) throws ResourceException {
        int bytesAvailable = 0;
        final long startTime = System.currentTimeMillis();
        final long timeoutTime = startTime + timeoutMilliseconds;
        if (getDDCSetting().isPollCommandSupported()) {
            final byte[] temp = new byte[1]; // needed for getAvailableByteCount(...)
            ResourceException pollException = null;
            do {
                try {
                    bytesAvailable = getAvailableByteCount(temp);
                    pollException = null;
                } catch (final ResourceException e) {
                    // Failed polls are retried until the deadline; a poll that fails after it is
                    // rethrown at once.
                    if (System.currentTimeMillis() < timeoutTime) {
                        pollException = e;
                        LogHelper.debug(this, "ResourceException while trying to get available byte count. - Retrying!");
                        ThreadHelper.uninterruptableSleep(DDC_SLEEP_AFTER_POLL);
                        continue;
                    } else {
                        throw e;
                    }
                }
                if (bytesAvailable >= maxBytes) {
                    // we did not exceed the timeout yet and enough bytes are available
                    return bytesAvailable;
                } else {
                    ThreadHelper.uninterruptableSleep(DDC_SLEEP_AFTER_POLL);
                }
            } while (System.currentTimeMillis() < timeoutTime);
            // If the last poll before the deadline failed, its exception is thrown instead of
            // returning a stale count.
            if (pollException != null) {
                throw pollException;
            }
            // max bytes not reached but after timeout - so should we return available bytes or 0?
            return bytesAvailable;
        } else {
            // Poll command not supported, so try to read the given amount of bytes and
            // hope that it works...
            bytesAvailable = maxBytes;
            // Without polling the requested amount is assumed available, so doRead reads maxBytes
            // immediately.
            return bytesAvailable;
        }
    }
}
