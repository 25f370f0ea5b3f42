package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Arrays;

/**
 * This class wraps a line of data in intel hex format.
 * 
 */
public class IntelHexLine implements Cloneable {
    /**
     * Data types for an intel hex line.
     * 
     */
    public enum RecordType {
        /**
         * Represents data.
         */
        DATA((byte)0),
        /**
         * Represents end of file.
         */
        END_OF_FILE((byte)1),
        /**
         * Represents an extended-linear-address segment.
         */
        EXT_LINEAR_ADDRESS((byte)4),
        /**
         * Represents an extended-address segment.
         */
        EXTENDED_ADDRESS((byte)2),
        /**
         * Represents a start address.
         */
        START_ADDRESS((byte)3),
        /**
         * Represents a start-linear-address segment.
         */
        START_LINEAR_ADDRESS((byte)5);

        private byte encoding;

        private RecordType(byte encoding) {
            this.encoding = encoding;
        }

        /**
         * Converts a byte value to the enum value.
         * 
         * @param encoding
         *            The encoding to convert.
         * @return The enum value corresponding to the byte value.
         */
        static RecordType fromEncoding(byte encoding) {
            for (RecordType type : values()) {
                if (type.encoding == encoding) {
                    return type;
                }
            }
            // A code outside the six values fails this assertion when assertions are enabled.
            // Otherwise null is returned and the line gets no record type.
            assert false : "unknown encoding value: " + encoding;
            return null;
        }
    }

    enum StartIndex {
        /**
         * Character offsets from the record mark: ':' at 0, length digits at 1, address digits at
         * 3 to 6, type digits at 7 and 8, and data from 9, at two characters per byte.
         */
        ADDRESS(3), DATA(9), LENGHT(1), TYPE(7);
        private final int value;

        private StartIndex(int value) {
            this.value = value;
        }
    }

    /**
     * Character representing the beginning of each line in a data stream.
     */
    static final byte RECORD_MARK = ':';
    private static final int MAX_RECORD_SIZE = 255;

    private Integer address;
    private byte[] dataBytes;
    private byte[] rawData;
    private int recordLength;
    private RecordType recordType;

    private int startPosition;

    /**
     * Constructs an {@link IntelHexLine} using the given raw data.
     * 
     * @param rawData
     *            The encoded data form a hex file.
     * @throws InvalidDataFormatException
     *             Is thrown if the data is not hex formated.
     */
    public IntelHexLine(byte[] rawData) throws InvalidDataFormatException {
        setRawData(rawData);
    }

    /**
     * Constructs an {@link IntelHexLine} with a specific dataSize.
     * 
     * @param dataSize
     *            The size of the data.
     */
    public IntelHexLine(int dataSize) {
        this.dataBytes = new byte[dataSize];
        // The mark, two length, four address, two type and two checksum characters make 11, plus
        // two per data byte. For example, 16 data bytes give 43.
        this.rawData = new byte[dataSize * 2 + 11];
        this.recordLength = dataSize;
        this.rawData[0] = RECORD_MARK;
        this.recordType = RecordType.DATA;
        // Only the mark and length characters are written here. Address, type, data and checksum
        // characters are filled in by the setters and updateChecksumInRawData.
        this.insertValueIntoRawData((byte)dataSize, StartIndex.LENGHT.value);
    }

    /**
     * Constructs a data {@link IntelHexLine} using the given data
     * 
     * @param address
     *            The address of the line.
     * @param data
     *            The data bytes of the line.
     */
    public IntelHexLine(Integer address, byte[] data) {
        // Java requires the delegated constructor call first, so the arrays exist before the size
        // check. The exception still keeps any line over 255 bytes from being returned, since that
        // length does not fit two hex digits.
        this(data.length);

        if (data.length > MAX_RECORD_SIZE) {
            throw new IllegalArgumentException(String.format("Can't write more than %s bytes to one line!",
                    MAX_RECORD_SIZE));
        }
        this.setAddress(address);
        this.setRecordType(RecordType.DATA);
        for (int i = 0; i < data.length; i++) {
            this.setDataAt(i, data[i]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public final IntelHexLine clone() {
        IntelHexLine clone = null;
        try {
            clone = (IntelHexLine)super.clone();
        } catch (CloneNotSupportedException e1) {
            LogHelper.error(this, e1, "Unexpected Exception");
            assert false : "Code should never be reached";
            return null; // code never happen
        }

        // Arrays are copied so edits to the clone do not reach this line. Address and record type
        // are immutable and stay shared.
        if (rawData != null) {
            clone.rawData = new byte[rawData.length];
            System.arraycopy(rawData, 0, clone.rawData, 0, rawData.length);
        }

        if (dataBytes != null) {
            clone.dataBytes = new byte[dataBytes.length];
            System.arraycopy(dataBytes, 0, clone.dataBytes, 0, dataBytes.length);
        }

        return clone;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IntelHexLine other = (IntelHexLine)obj;
        // Raw text and startPosition are compared too. Lines with equal address, type and data
        // still differ if the checksum, letter case, text before the mark or line endings differ.
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        if (!Arrays.equals(dataBytes, other.dataBytes)) {
            return false;
        }
        if (!Arrays.equals(rawData, other.rawData)) {
            return false;
        }
        if (recordLength != other.recordLength) {
            return false;
        }
        if (recordType == null) {
            if (other.recordType != null) {
                return false;
            }
        } else if (!recordType.equals(other.recordType)) {
            return false;
        }
        if (startPosition != other.startPosition) {
            return false;
        }
        return true;
    }

    /**
     * @return Returns the address of the line.
     */
    public final Integer getAddress() {
        return address;
    }

    /**
     * Returns the data at the specified position as an unsigned value.
     * 
     * @param dataIndex
     *            data start byte.
     * @return The unsigned data at the given position.
     */
    public final int getDataAsUnsignedInt(int dataIndex) {
        // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255.
        return this.getDataAt(dataIndex) & 0x000000FF;
    }

    /**
     * Returns the data at the specified position.
     * 
     * @param dataIndex
     *            data start byte.
     * @return The data at the given position.
     */
    public final byte getDataAt(int dataIndex) {
        return this.dataBytes[dataIndex];
    }

    /**
     * @return Gets only the data bytes
     */
    public final byte[] getDataBytes() {
        // The internal array is returned. Writing into it skips setDataAt, so the raw hex text
        // keeps the old bytes.
        return this.dataBytes;
    }

    /**
     * @return Returns the length of the data.
     */
    public final int getDataSize() {
        if (this.dataBytes == null) {
            return 0;
        }
        return this.dataBytes.length;
    }

    /**
     * @return Returns the hex line.
     */
    public final byte[] getRawData() {
        return this.rawData;
    }

    /**
     * @return Returns the data type of the line.
     */
    public final RecordType getRecordType() {
        return this.recordType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + Arrays.hashCode(dataBytes);
        result = prime * result + Arrays.hashCode(rawData);
        result = prime * result + recordLength;
        result = prime * result + ((recordType == null) ? 0 : recordType.hashCode());
        result = prime * result + startPosition;
        return result;
    }

    /**
     * Sets the address of the line.
     * 
     * @param address
     *            The address to set.
     */
    public final void setAddress(Integer address) {
        this.address = address;
        // Only the low 16 bits reach the raw text while the field keeps the full value, e.g.
        // 0x12345 is written as 2345. A null address fails on unboxing.
        byte addressHighByte = (byte)((address & 0xff00) >> 8);
        byte addressLowBytes = (byte)(address & 0xff);
        insertValueIntoRawData(addressHighByte, StartIndex.ADDRESS.value);
        insertValueIntoRawData(addressLowBytes, StartIndex.ADDRESS.value + 2);
    }

    /**
     * Sets a single byte at the specified position.
     * 
     * @param dataIndex
     *            The position where the data should be set.
     * @param data
     *            The byte to set.
     * @throws IndexOutOfBoundsException
     *             Is thrown if dataIndex is not in the data byte array.
     */
    public final void setDataAt(int dataIndex, byte data) throws IndexOutOfBoundsException {
        // The array write comes first, so an index out of range throws before the raw text is
        // touched.
        this.dataBytes[dataIndex] = data;
        insertValueIntoRawData(data, StartIndex.DATA.value + dataIndex * 2);
    }

    /**
     * Sets the raw data.
     * 
     * @param rawData
     *            The data in raw format.
     * @throws InvalidDataFormatException
     *             <code>InvalidDataFormatException</code>
     */
    public final void setRawData(byte[] rawData) throws InvalidDataFormatException {
        // The caller's array is kept, not copied, so later setters and toString write into it.
        this.rawData = rawData;
        parseLine();
    }

    /**
     * Sets the type of the record.
     * 
     * @param recordType
     *            The type to set.
     */
    public final void setRecordType(RecordType recordType) {
        this.recordType = recordType;
        insertValueIntoRawData(recordType.encoding, StartIndex.TYPE.value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // The checksum is recomputed and written into the raw array first, so calling toString
        // changes the line's state and its hash code.
        this.updateChecksumInRawData();
        return new String(this.rawData).toUpperCase();
    }

    /**
     * Updates the checksum with the current data.
     */
    public final void updateChecksumInRawData() {
        int checksum = calculateChecksum();
        insertValueIntoRawData((byte)checksum, StartIndex.DATA.value + this.getDataSize() * 2);
    }

    private int calculateChecksum() {
        int tmpSum = 0;
        // Sums the length, both address bytes, the type and every data byte. That is data size
        // plus four byte pairs, starting right after the mark.
        for (int i = 0; i < this.getDataSize() + 4; i++) {
            tmpSum += hexToInt(this.rawData, this.startPosition + 1 + i * 2, 2);
        }
        // Two's complement of the low byte. For :0300300002337A the sum is 0xE2 and the checksum
        // is 0x1E.
        int checkSum = ((~tmpSum + 1) & 0x000000FF);
        return checkSum;
    }

    private byte hexToByte(byte[] hexArray, int startIndex) {
        return (byte)hexToInt(hexArray, startIndex, 2);
    }

    private int hexToInt(byte[] hexArray, int startIndex, int bytes) {
        if (hexArray == null) {
            return 0;
        }
        // If fewer than the requested characters remain, only those are parsed. Text that is not
        // hex throws NumberFormatException, not InvalidDataFormatException.
        int realBytes = Math.min(hexArray.length - startIndex, bytes);
        return Integer.parseInt(new String(hexArray, startIndex, realBytes), 16);
    }

    private void insertValueIntoRawData(byte dataByte, int bytePositionInString) {
        String hexStringFormat = StringHelper.toHexString(new byte[] {dataByte});
        // Offsets are relative to the record mark, so characters before it are left as they are.
        this.rawData[this.startPosition + bytePositionInString] = hexStringFormat.getBytes()[0];
        this.rawData[this.startPosition + bytePositionInString + 1] = hexStringFormat.getBytes()[1];
    }

    private void parseLine() throws InvalidDataFormatException {
        // Only the first record mark counts; anything in front of it stays in rawData.
        startPosition = -1;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] == RECORD_MARK) {
                startPosition = i;
                break;
            }
        }

        if (startPosition == -1) {
            throw new InvalidDataFormatException("no record marker found!");
        } else if (this.rawData.length - startPosition < 11) {
            throw new InvalidDataFormatException("data line too short!");
        }

        try {
            this.recordLength = hexToInt(this.rawData, this.startPosition + 1, 2);

            // Example: length 0x10 needs 11 + 32 = 43 characters from the mark.
            if (this.rawData.length - startPosition < 11 + this.recordLength * 2) {
                throw new InvalidDataFormatException("wrong record length value!");
            }
            this.address = hexToInt(this.rawData, this.startPosition + StartIndex.ADDRESS.value, 4);
            this.recordType = RecordType.fromEncoding(this.hexToByte(this.rawData, this.startPosition + StartIndex.TYPE.value));
            this.dataBytes = new byte[this.recordLength];
            for (int i = 0; i < this.recordLength; i++) {
                this.dataBytes[i] = this.hexToByte(this.rawData, this.startPosition + StartIndex.DATA.value + i * 2);
            }
            // The checksum follows the data, at offset 9 plus two per data byte.
            int receivedCheckSumValue = hexToInt(this.rawData, this.startPosition + 9 + this.recordLength * 2, 2);
            verifyChecksum(receivedCheckSumValue);
        } catch (NumberFormatException e) {
            throw new InvalidDataFormatException("data is not hex formated!");
        }
    }

    private void verifyChecksum(int receivedCheckSumValue) throws InvalidDataFormatException {
        if (receivedCheckSumValue != this.calculateChecksum()) {
            throw new InvalidDataFormatException("wrong checksum!");
        }
    }
}
