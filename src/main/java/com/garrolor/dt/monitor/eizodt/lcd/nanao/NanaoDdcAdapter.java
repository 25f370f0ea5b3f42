/*
 * Frames report reads and writes for a monitor reached over a DDC channel: each request is split
 * into numbered messages, and each message is sent with a little-endian CRC16 computed over the
 * bus address, the write command byte and the payload. After every write the code polls the
 * channel for the number of pending bytes, reads the reply, checks its CRC (prefixed by the bus
 * address, the read command and the bus address plus one) and requires an ACK in its first byte.
 * getReport, setReport and the descriptor read share these helpers and the retry limit maxRepeat.
 * Single reads and writes are retried on their own, and getReport and setReport also restart a
 * whole failed transfer from message 0. The first message of each transfer carries a longer header
 * than the later ones, so chunk sizes change after it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.CommandBytes;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Prepares the byte array for usb access with NANAO monitor.
 */
public class NanaoDdcAdapter implements NanaoCommAdapter {

    /**
     * Operation code placed after the message counter: getReport and the descriptor read send it
     * in every message, setReport only in message 0.
     */
    enum Operation {
        GET((byte) 0x00),
        GET_DESCRIPTOR((byte) 0x02),
        SET((byte) 0x01);

        private final byte value;

        Operation(byte itsValue) {
            value = itsValue;
        }

        public final byte getValue() {
            return value;
        }
    }

    /**
     * Reply codes a monitor may put in the first byte of a response; only ACK is compared, and any
     * other value makes checkReply fail.
     */
    enum Reply {
        ACK((byte) 0x06),
        INVALID_CRC((byte) 0x03),
        INVALID_LENGTH((byte) 0x04),
        INVALID_REQUEST((byte) 0x02),
        NACK((byte) 0x1E);

        private final byte value;

        Reply(int itsValue) {
            value = (byte) itsValue;
        }

        public final byte getValue() {
            return value;
        }
    }

    /**
     * Bus address mixed into every CRC: alone before the write command for requests, and together
     * with its successor (address plus one) for responses and poll results.
     */
    private final byte busAddress;
    private final CommandBytes commandBytes;
    /**
     * Bounds the total frame length in both directions: at message 0, 5 bytes of it go to header
     * and CRC, and in later messages 3.
     */
    private final int maxReadWriteLength;
    /**
     * Shared limit: attempts per single read or write, and whole-transfer attempts in getReport
     * and setReport.
     */
    private final int maxRepeat = 5;

    /**
     * Constructor.
     *
     * @param itsBusAddress BusAddress.
     * @param someCommandBytes command bytes.
     * @param maxReadWriteLength Maximum number of bytes a read/write can do.
     */
    public NanaoDdcAdapter(byte itsBusAddress, CommandBytes someCommandBytes, int maxReadWriteLength) {
        // Only commandBytes is checked; the address and the length are taken as given.
        Verify.notNull("commandBytes", someCommandBytes);
        busAddress = itsBusAddress;
        commandBytes = someCommandBytes;
        this.maxReadWriteLength = maxReadWriteLength;
    }

    @Override
    public final void clear(Comm someComm) {
        // clear buffer
        try {
            // The poll says how many bytes the monitor still holds; reading exactly that many
            // drains them so they are not taken for the reply to a later request.
            int len = getAvailableByteCount(someComm);
            if (len > 0) {
                LogHelper.debug(this,
                        "Cleared the bytes [%s] on port %s", StringHelper.toHexString(len, "", "",
                                doRead(someComm, len)), someComm.getPortName());

            }
        } catch (ResourceException e) {
            // Communication failures are only logged, not passed on to the caller.
            LogHelper.debug(this, "clear fails");
        }
    }

    @Override
    public final byte[] getReport(Comm someComm, byte reportId, int byteSize, boolean isFF30Command)
        throws ResourceException {

        // Filled chunk by chunk and returned as soon as byteSize bytes have been copied.
        byte[] data = new byte[byteSize];

        // Each pass of this loop is one full attempt; a ResourceException anywhere restarts at
        // message 0 after 200 ms, and the fifth failure is rethrown.
        int retryCounter = 0;
        while (retryCounter < this.maxRepeat) {
            // Chunk limit, remaining count and buffer position are reset here so that a retried
            // transfer starts from the beginning.
            int maxRead = maxReadWriteLength - 5;
            int leftToRead = byteSize;
            int bufferPos = 0;
            try {
                // The counter numbers the chunks and is sent as the first request byte.
                for (byte message = 0x00; message < 0x80; message++) {
                     // prepare
                    byte[] helpData = new byte[]{message, Operation.GET.getValue(), reportId};
                    // Request frame is counter, GET and reportId plus CRC, so 5 bytes for every
                    // chunk.
                    byte[] rawData = getPayload(helpData, getBusAddress(), getCommandBytes().getWriteCommand());
                    doWrite(someComm, rawData);
                    // Chunk size is the smaller of what is left and the current frame room; e.g.
                    // with maxReadWriteLength 32 and byteSize 40, message 0 takes 27 bytes (a
                    // 32-byte reply), message 1 takes the remaining 13 (a 16-byte reply) and the
                    // report is returned.
                    int read = Math.min(leftToRead, maxRead);
                    int rawDataLength = 0;
                    int rawDataPos = 0;
                    // The first reply has two header bytes after the reply code, so data starts at
                    // 3 and 5 bytes are overhead; later replies have only the reply code in front,
                    // so data is at 1 with 3 bytes overhead, and the room for later chunks grows
                    // by 2.
                    if (message == 0) {
                        rawDataLength = read + 5;
                        rawDataPos = 3;
                        maxRead = maxReadWriteLength - 3;
                    } else {
                        rawDataLength = read + 3;
                        rawDataPos = 1;
                    }
                    // The read is issued only once the poll reports the whole frame as pending.
                    waitForBytesToRead(someComm, rawDataLength);
                    byte[] bytesRead = doRead(someComm, rawDataLength);
                    // Response CRC covers the bus address, the read command and the bus address
                    // plus one, then all but the last two bytes of the reply.
                    checkCheckSum(
                            bytesRead, getBusAddress(), getCommandBytes().getReadCommand(), (byte) (getBusAddress() + 1));
                    // A non-ACK reply raises UnsupportedOperationException.
                    checkReply(bytesRead[0]);
                    System.arraycopy(bytesRead, rawDataPos, data, bufferPos, read);

                    leftToRead -= read;
                    // A byteSize of 0 still costs one exchange: read is 0 and the method returns
                    // after message 0.
                    if (leftToRead == 0) {
                        return data;
                    }
                    bufferPos += read;
                }
            } catch (ResourceException someException) {
                if (retryCounter < this.maxRepeat - 1) {
                    LogHelper.error(someException, "getReport error, Retry.");
                    retryCounter++;
                    ThreadHelper.uninterruptableSleep(200);
                } else {
                    throw someException;
                }
            } catch (UnsupportedOperationException someException) {
                throw new ResourceException(someException.getMessage());
            }
        }
        return data;
    }

    @Override
    public final byte[] getReportDescriptor(Comm someComm) throws ResourceException {
        return readReportDescriptor(someComm);
    }

    @Override
    public final UsbPortPeer.ReportProperties getReportProperties(
            Comm someComm, int uspage, int ususage, boolean isFF30Command) throws ResourceException {
        UsbReportDescriptor descriptor = new UsbReportDescriptor(readReportDescriptor(someComm));
        return descriptor.getReportProperties(uspage, ususage);
    }

    @Override
    public final void setReport(
            Comm someComm, byte reportId, int numberOfBytes, byte[] data, boolean isFF30Command)
        throws ResourceException {

        // Same retry scheme as getReport: each pass resends the whole report from message 0, and
        // the fifth failure is rethrown.
        int retryCounter = 0;
        while (retryCounter < this.maxRepeat) {
            int maxWrite = maxReadWriteLength - 5;
            int leftToWrite = numberOfBytes;
            int bufferPos = 0;
            try {
                for (byte message = 0x00; message < 0x7F; message++) {
                    byte[] helpData;

                    // For example, with maxReadWriteLength 32 and 40 bytes, message 0 sends 3
                    // header bytes, 27 data bytes and the CRC (32 in total), and message 1 sends
                    // the counter, 13 bytes and the CRC.
                    int write = Math.min(leftToWrite, maxWrite);
                    // Only message 0 carries SET and reportId after the counter; later messages
                    // carry the counter and data alone.
                    if (message == 0) {
                        helpData = new byte[3 + write];
                        helpData[1] = Operation.SET.getValue();
                        helpData[2] = reportId;
                        System.arraycopy(data, bufferPos, helpData, 3, write);
                        maxWrite = maxReadWriteLength - 3;
                    } else {
                        helpData = new byte[1 + write];
                        System.arraycopy(data, bufferPos, helpData, 1, write);
                    }
                    // Slot 0 is left free in both layouts above and filled here.
                    helpData[0] = message;
                    byte[] rawData = getPayload(helpData, getBusAddress(), getCommandBytes().getWriteCommand());
                    doWrite(someComm, rawData);

                    // Every chunk is acknowledged by a 3-byte reply: the reply code plus CRC.
                    waitForBytesToRead(someComm, 3);
                    byte[] bytesRead = doRead(someComm, 3);
                    checkCheckSum(
                            bytesRead, getBusAddress(), getCommandBytes().getReadCommand(), (byte) (getBusAddress() + 1));
                    checkReply(bytesRead[0]);

                    leftToWrite -= write;
                    if (leftToWrite == 0) {
                        // finished
                        return;
                    }
                    bufferPos += write;
                    maxWrite = maxReadWriteLength - 3;
                }
            } catch (ResourceException someException) {
                if (retryCounter < this.maxRepeat - 1) {
                    LogHelper.error(someException, "setReport error, Retry.");
                    retryCounter++;
                    ThreadHelper.uninterruptableSleep(200);
                } else {
                    throw someException;
                }
            } catch (UnsupportedOperationException someException) {
                throw new ResourceException(someException.getMessage());
            }
        }
    }

    /**
     * Recomputes the CRC16 over the prefix bytes and the message without its last two bytes, and
     * compares it with those two bytes read little-endian; a mismatch is a ResourceException,
     * which the transfer loops retry.
     */
    private void checkCheckSum(byte[] message, byte... fBytesToAdd) throws ResourceException {
        byte[] helpData = new byte[message.length - 2];
        System.arraycopy(message, 0, helpData, 0, helpData.length);

        short crc = CRC.calcCRC16(fBytesToAdd, helpData);
        ByteBuffer indata = ByteBuffer.wrap(message);
        indata.order(ByteOrder.LITTLE_ENDIAN);
        short checksum = indata.getShort(message.length - 2);

        if (crc != checksum) {
            throw new ResourceException("wrong checksum");
        }
    }

    /**
     * Compares against ACK only; the unchecked exception lets the transfer loops handle a refusal
     * apart from a communication error.
     */
    private void checkReply(byte reply) throws UnsupportedOperationException {
        byte pos = Reply.ACK.getValue();
        if (reply != pos) {
            LogHelper.error(this, "receive %d instaed of ACK", reply);
            throw new UnsupportedOperationException(String.format("no ACK - reply is %d", reply));
        }
    }

    /**
     * Requires a DDC channel; makes up to maxRepeat reads with 1 s between them and rethrows the
     * last failure, so one call can sleep about 4 seconds before giving up.
     */
    private byte[] doRead(Comm someComm, byte fCommandByte, int fNumberOfBytes) throws ResourceException {
        Verify.instanceOf("comm", someComm, DDC.class);
        for (int i = 1; i <= maxRepeat; i++) {
            try {
                return ((DDC) someComm).read(fCommandByte, fNumberOfBytes);
            } catch (ResourceException someException) {
                LogHelper.debug(this, "read failed the %d. time", i);
                if (i == maxRepeat) {
                    throw someException;
                }
                ThreadHelper.uninterruptableSleep(1000); // wait 1 sec.
            }
        }
        // can not reach this point
        throw new ResourceException("read failed");
    }

    /**
     * Reads with the read command byte; used for replies and for draining in clear.
     */
    private byte[] doRead(Comm someComm, int fNumberOfBytes) throws ResourceException {
        return doRead(someComm, getCommandBytes().getReadCommand(), fNumberOfBytes);
    }

    /**
     * Up to maxRepeat writes 200 ms apart; the last failure is rethrown.
     */
    private void doWrite(Comm someComm, byte[] fBytesToWrite) throws ResourceException {
        for (int i = 1; i <= maxRepeat; i++) {
            try {
                someComm.write(fBytesToWrite);
                return;
            } catch (ResourceException someException) {
                LogHelper.debug(this, "write failed the %d. time", i);
                if (i == maxRepeat) {
                    throw someException;
                }
                // wait 0,2 sec.
                ThreadHelper.uninterruptableSleep(200);
            }
        }
    }

    /**
     * A count of zero or less skips the write and returns without error.
     */
    private void doWrite(Comm someComm, byte[] fBytesToWrite, int fRetryCount) throws ResourceException {
        // The number of attempts is given by the caller; the report descriptor read uses 2.
        for (int i = 1; i <= fRetryCount; i++) {
            try {
                someComm.write(fBytesToWrite);
                return;
            } catch (ResourceException someException) {
                LogHelper.debug(this, "write failed the %d. time", i);
                if (i == fRetryCount) {
                    throw someException;
                }
                // wait 0,2 sec.
                ThreadHelper.uninterruptableSleep(200);
            }
        }
    }

    /**
     * Polls with the poll command for a 3-byte answer: a count byte plus CRC, whose prefix uses
     * the poll command in place of the read command.
     */
    private int getAvailableByteCount(Comm someComm) throws ResourceException {

        byte[] fResult =
                doRead(someComm, getCommandBytes().getPollCommand(), 3);

        this.checkCheckSum(
                fResult, getBusAddress(), getCommandBytes().getPollCommand(), (byte) (getBusAddress() + 1));

        // convert signed byte to unsigned byte
        if (fResult[0] < 0) {
            // The count byte is unsigned: e.g. 0xC8 arrives as -56 and becomes 200, so counts up
            // to 255 are possible.
            return fResult[0] + 256;
        }
        return fResult[0];
    }

    /**
     * Returns the bus address of this communication adapter.
     *
     * @return The bus address.
     */
    private byte getBusAddress() {
        return busAddress;
    }

    /**
     * Returns the {@link CommandBytes}.
     *
     * @return A valid {@link CommandBytes}
     */
    private CommandBytes getCommandBytes() {
        return commandBytes;
    }

    /**
     * Builds a request frame: the data followed by CRC16 over prefix bytes and data, low byte
     * first; e.g. 3 data bytes give a 5-byte frame.
     */
    private byte[] getPayload(byte[] someData, byte... addToCalculateCrc) {
        short crc = CRC.calcCRC16(addToCalculateCrc, someData);
        ByteBuffer payload = ByteBuffer.allocate(someData.length + 2);
        payload.put(someData);
        // Byte order only matters for putShort; putting the byte array does not depend on it.
        payload.order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort(crc);
        return payload.array();
    }

    /**
     * The descriptor length is not known in advance, so the first reply supplies it, and every
     * reply is read in whatever size the poll reports rather than in fixed chunks.
     */
    private byte[] readReportDescriptor(Comm someComm) throws ResourceException {
        byte[] reportDescriptor = new byte[0];
        int dataPos = 0;
        int leftToRead = 0;

        for (int message = 0; message < 0x80; message++) {
            byte[] helpData = new byte[]{(byte) message, Operation.GET_DESCRIPTOR.getValue()};
            byte[] rawData = getPayload(helpData, getBusAddress(), getCommandBytes().getWriteCommand());
            // Only two write attempts per message here, not maxRepeat.
            doWrite(someComm, rawData, 2);

            byte[] bytesRead;
            int read = 0;
            int readPos = 0;

            if (message == 0) {
                // Waits for any pending byte, then reads all of them; the reply holds reply code,
                // echoed operation, a two-byte total length, data and CRC, so data is the
                // available count minus 6, starting at 4.
                int availableBytesNumber = waitForBytesToRead(someComm, 1);
                bytesRead = doRead(someComm, availableBytesNumber);
                checkCheckSum(
                        bytesRead, getBusAddress(), getCommandBytes().getReadCommand(), (byte) (getBusAddress() + 1));
                checkReply(bytesRead[0]);
                // The echoed operation must be GET_DESCRIPTOR, otherwise the read fails; nothing
                // in this method retries it.
                if (bytesRead[1] != Operation.GET_DESCRIPTOR.getValue()) {
                    throw new ResourceException(String.format("wrong operation returned, expected %d, get %d",
                        Operation.GET_DESCRIPTOR.getValue(), bytesRead[1]));
                }
                byte[] length = new byte[2];
                System.arraycopy(bytesRead, 2, length, 0, 2);
                // Total descriptor length across all messages; it sizes the result array.
                leftToRead = new Word(length, true).getValue();

                reportDescriptor = new byte[leftToRead];

                read = availableBytesNumber - 6;
                readPos = 4;
            } else {
                // Later replies are reply code, data and CRC only; waiting for 4 ensures at least
                // one data byte, and all pending bytes are read.
                int availableBytesNumber = waitForBytesToRead(someComm, 4);
                read = availableBytesNumber - 3;
                bytesRead = doRead(someComm, availableBytesNumber - 3 + 3);
                checkCheckSum(
                        bytesRead, getBusAddress(), getCommandBytes().getReadCommand(), (byte) (getBusAddress() + 1));
                checkReply(bytesRead[0]);

                readPos = 1;
            }
            System.arraycopy(bytesRead, readPos, reportDescriptor, dataPos, read);

            // The loop ends only when the counted bytes match the announced length exactly; 128
            // messages without that end in the error below.
            leftToRead -= read;
            dataPos += read;

            if (leftToRead == 0) {
                // finished
                return reportDescriptor;
            }
        }
        throw new ResourceException("Unexpected error");
    }

    /**
     * Polls the pending-byte count every 15 ms for up to 5 seconds and returns the count seen,
     * which may exceed expectedBytesNumber; poll failures are swallowed and polled again. The
     * deadline is checked only between polls, so a poll whose reads are retried can push the wait
     * past 5 seconds.
     */
    private int waitForBytesToRead(Comm someComm, int expectedBytesNumber) throws ResourceException {
        ThreadHelper.uninterruptableSleep(2);
        // wait up to 5 sec for the answer.
        long timeoutTime = System.currentTimeMillis() + 5000;

        int availableBytesNumber = 0;
        do {
            try {
                availableBytesNumber = getAvailableByteCount(someComm);
                if (availableBytesNumber >= expectedBytesNumber) {
                    return availableBytesNumber;
                } else {
                    ThreadHelper.uninterruptableSleep(15);
                }
            } catch (ResourceException someException) {
                // wait some time
                ThreadHelper.uninterruptableSleep(15);
            }
        } while (System.currentTimeMillis() < timeoutTime);
        throw new ResourceException("no bytes available");
    }
}
