/*
 * Immutable value holding the three DDC command bytes (poll, read, write) that AbstractDDC sends
 * as offsets; equality, hashing and the text form all use exactly these three bytes.
 */
package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.commons.lang.StringHelper;

import java.io.Serializable;

public class CommandBytes implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as signed bytes, so values above 0x7F read back negative, which matters for
     * arithmetic such as hashCode.
     */
    private final byte pollCommand;
    private final byte readCommand;
    private final byte writeCommand;

    public CommandBytes(final byte pollCommand, final byte readCommand, final byte writeCommand) {
        this.pollCommand = pollCommand;
        this.readCommand = readCommand;
        this.writeCommand = writeCommand;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain CommandBytes
        // even with identical bytes.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CommandBytes other = (CommandBytes) obj;
        if (pollCommand != other.pollCommand) {
            return false;
        }
        if (readCommand != other.readCommand) {
            return false;
        }
        if (writeCommand != other.writeCommand) {
            return false;
        }
        return true;
    }

    public final byte getPollCommand() {
        return pollCommand;
    }

    public final byte getReadCommand() {
        return readCommand;
    }

    public final byte getWriteCommand() {
        return writeCommand;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Bytes are sign-extended when added; example: poll 1, read 2, write 3 gives
        // ((31+1)*31+2)*31+3 = 30817.
        result = prime * result + pollCommand;
        result = prime * result + readCommand;
        result = prime * result + writeCommand;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CommandBytes[class=").append(this.getClass());
        // Each byte is wrapped in a one-element array to reuse StringHelper.toHexString.
        sb.append(", pollCommand=").append(StringHelper.toHexString(new byte[] { pollCommand }));
        sb.append(", readCommand=").append(StringHelper.toHexString(new byte[] { readCommand }));
        sb.append(", writeCommand=").append(StringHelper.toHexString(new byte[] { writeCommand }));
        return sb.toString();
    }

}
