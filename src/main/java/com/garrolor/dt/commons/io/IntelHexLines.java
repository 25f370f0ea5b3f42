package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class abstracts list based access to {@link IntelHexLine}s which are
 * parsed from raw format using {@link IntelHexLines#IntelHexLines(byte[])}
 * method.
 * 
 * Furthermore this class offers typical file pointer like usage to seek and
 * access data from a linear byte stream.
 */
public class IntelHexLines implements Cloneable {
    /**
     * Represents the result of {@link IntelHexLines#setToAddress(Long)}.
     * 
     */
    public static final class AddressState {
        /**
         * Indicates there is a data for the specified address.
         */
        private boolean dataExisting;
        /**
         * Indicates a segment (linear extended or normal extended) is defined
         * for the specified address.
         */
        private boolean segmentExisting;

        private AddressState(boolean dataExisting, boolean segmentExisting) {
            this.dataExisting = dataExisting;
            this.segmentExisting = segmentExisting;
        }

        /**
         * Indicates there is a data for the specified address.
         * 
         * @return true if there is a data for the specified address
         */
        public final boolean isDataExisting() {
            return this.dataExisting;
        }

        /**
         * Indicates a segment (linear extended or normal extended) is defined
         * for the specified address.
         * 
         * @return true if a segment (linear extended or normal extended) is
         *         defined for the specified address.
         */
        public final boolean isSegmentExisting() {
            return this.segmentExisting;
        }

        /**
         * Sets whether data is existing for the specified address.
         * 
         * @param dataExisting
         *            status whether data exists.
         */
        private void setDataExisting(boolean dataExisting) {
            this.dataExisting = dataExisting;
        }

        /**
         * Sets whether segment is existing for the specified address.
         * 
         * @param segmentExisting
         *            status whether segment exists.
         */
        private void setSegmentExisting(boolean segmentExisting) {
            this.segmentExisting = segmentExisting;
        }
    }

    private int column;
    private List<IntelHexLine> lines;
    private int row;

    /**
     * Constructs {@link IntelHexLines} with no lines.
     */
    public IntelHexLines() {
        this(new IntelHexLine[0]);
    }

    /**
     * Parses a raw input stream into its individual {@link IntelHexLine}s.
     * 
     * @param rawData
     *            The raw input data.
     * @throws InvalidDataFormatException
     *             Is thrown if the data was not in an intel hex format.
     */
    public IntelHexLines(byte[] rawData) throws InvalidDataFormatException {
        this();
        parseLines(rawData);
    }

    /**
     * Constructs {@link IntelHexLines} with the given data.
     * 
     * @param intelHexLines
     *            {@link IntelHexLine}s to add.
     */
    public IntelHexLines(IntelHexLine[] intelHexLines) {
        Verify.notNull("intelHexLines", intelHexLines);

        // The given array is copied into a new list, but the line objects are shared with the
        // caller.
        this.lines = new ArrayList<>();
        for (IntelHexLine intelHexLine : intelHexLines) {
            this.lines.add(intelHexLine);
        }
        this.row = 0;
        this.column = 0;
    }

    /**
     * Adds the specified line to the end of list.
     * 
     * @param line
     *            {@link IntelHexLine} to add.
     */
    public final void add(IntelHexLine line) {
        this.lines.add(line);
    }

    /**
     * Adds the specified line to the end of list.
     * 
     * @param line
     *            {@link IntelHexLine} to add.
     * @deprecated use {@link #add(IntelHexLine)} instead
     */
    @Deprecated
    public final void addLine(IntelHexLine line) {
        add(line);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public final IntelHexLines clone() {
        IntelHexLines clone;
        try {
            clone = (IntelHexLines)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WrappedRuntimeException(e);
        }
        // Each line is cloned so the copy can be edited apart from this one. Row and column come
        // over from super.clone.
        clone.lines = new ArrayList<>();
        for (IntelHexLine intelHexLine : lines) {
            clone.lines.add(intelHexLine.clone());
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
        IntelHexLines other = (IntelHexLines)obj;
        // The file pointer is part of equality and the hash code, so equal content at different
        // positions is unequal.
        if (column != other.column) {
            return false;
        }
        if (lines == null) {
            if (other.lines != null) {
                return false;
            }
        } else if (!lines.equals(other.lines)) {
            return false;
        }
        if (row != other.row) {
            return false;
        }
        return true;
    }

    /**
     * Gets a specific hex line.
     * 
     * @param selectedRow
     *            start row.
     * @return Returns the row which is pointed at.
     */
    public final IntelHexLine get(int selectedRow) {
        return this.lines.get(selectedRow);
    }

    /**
     * Gets the column positions of the current data pointer.
     * 
     * @return Returns the column pointed at.
     */
    public final int getColumn() {
        return this.column;
    }

    /**
     * Gets the current data byte under the file pointer.
     * 
     * @return Returns the current data byte at the file pointer location.
     */
    public final byte getCurrentDataByte() {
        // Throws if the list is empty or the pointer sits one past the end, which setRow and
        // setColumn both allow.
        return this.lines.get(this.row).getDataAt(this.column);
    }

    /**
     * Retrieves the number of lines in the list.
     * 
     * @return Returns the number of lines.
     * @deprecated use {@link #size()} instead
     */
    @Deprecated
    public final int getLineCount() {
        return size();
    }

    /**
     * Returns the {@link IntelHexLine} list.
     * 
     * @return this {@link IntelHexLines}'s {@link IntelHexLine}s.
     */
    public final List<IntelHexLine> getLines() {
        // The live list is returned. Changes to it bypass the pointer, which may then point past
        // the end.
        return this.lines;
    }

    /**
     * Returns the raw data from the hex file.
     * 
     * @return Returns the raw hex file data.
     */
    public final byte[] getRawData() {
        int dataSizeSum = 0;
        byte[][] linesData = new byte[this.size()][];
        for (int i = 0; i < this.size(); i++) {
            IntelHexLine line = this.getLines().get(i);
            // Each line's raw array is taken as stored, without a checksum update. Lines from
            // parseLines include their line endings, so unchanged lines reproduce the parsed
            // input.
            linesData[i] = line.getRawData();
            dataSizeSum += linesData[i].length;
        }

        byte[] rawData = new byte[dataSizeSum];
        int pos = 0;
        for (byte[] lineData : linesData) {
            System.arraycopy(lineData, 0, rawData, pos, lineData.length);
            pos += lineData.length;
        }
        return rawData;
    }

    /**
     * Gets raw data from the requested address.
     * 
     * @param startAddress
     *            where to start
     * @param dataLength
     *            how much data is requested
     * @return data read by address
     */
    public final byte[] getRawData(Long startAddress, int dataLength) {

        List<Byte> resultList = new ArrayList<Byte>();

        // Moves the file pointer as a side effect.
        boolean wasDataExisting = this.setToAddress(startAddress).isDataExisting();

        // Bytes follow row order, not addresses: reading continues into the next row whatever its
        // address. It stops early at the last line or a non-data record, so the result can be
        // shorter than dataLength.
        while (wasDataExisting && resultList.size() < dataLength) {
            byte b = this.getCurrentDataByte();
            resultList.add(b);
            wasDataExisting = this.increaseDataPosition();
        }

        byte[] resultArray = new byte[resultList.size()];

        for (int i = 0; i < resultList.size(); i++) {
            resultArray[i] = resultList.get(i);
        }
        return resultArray;
    }

    /**
     * Gets the row the file pointer is currently pointing at.
     * 
     * @return Returns the row pointed at.
     */
    public final int getRow() {
        return this.row;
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
        result = prime * result + column;
        result = prime * result + ((lines == null) ? 0 : lines.hashCode());
        result = prime * result + row;
        return result;
    }

    /**
     * Steps the file pointer by one data byte.
     * 
     * @return Returns if the next data byte is successfully reached.
     */
    public final boolean increaseDataPosition() {
        return this.increaseDataPosition(1);
    }

    /**
     * Steps the file pointer as often as indicated.
     * 
     * @param stepCount
     *            start step count.
     * @return Returns true if the specified step count could be reached
     *         successfully.
     */
    public final boolean increaseDataPosition(int stepCount) {
        // On false the pointer is left where it stopped: one past the data on the last line, or at
        // column 0 of the non-data record. Steps already taken are not undone.
        for (int i = 0; i < stepCount; i++) {
            this.column++;
            if (this.column >= this.lines.get(this.row).getDataSize()) {
                if (this.row >= this.getLineCount() - 1) {
                    // this file pointer is pointing already to the last line.
                    return false;
                }
                this.column = 0;
                this.row++;
                if (this.lines.get(this.row).getRecordType() != IntelHexLine.RecordType.DATA) {
                    // this file pointer is pointing to a non-data record.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inserts the specified line at the position of the file pointer and
     * increase the file pointer's position.
     * 
     * @param line
     *            The line to insert.
     */
    public final void insertAtCurrentPosition(IntelHexLine line) {
        // The new line takes the current row and pushes the old one down. Moving to the next row
        // keeps the pointer on the line it was on, at column 0.
        int currentRow = this.getRow();
        this.insertLine(line, currentRow);
        this.setRow(currentRow + 1);
    }

    /**
     * Inserts a new line at the specified position.
     * 
     * @param line
     *            start line.
     * @param selectedRow
     *            position where start.
     */
    public final void insertLine(IntelHexLine line, int selectedRow) {
        this.lines.add(selectedRow, line);
    }

    /**
     * This method removes all lines from the list.
     */
    public final void removeAllLines() {
        this.lines.clear();
    }

    /**
     * Sets the file pointer's column position. If the given column is greater
     * than the data size of the current line, it is set to that data size. If
     * column is negative, it is set to 0.
     * 
     * @param column
     *            column position to set
     */
    public final void setColumn(int column) {
        // The upper bound is the data size itself, one past the last byte, where
        // getCurrentDataByte throws.
        this.column = Math.max(column, 0);
        this.column = Math.min(this.column, this.lines.get(this.row).getDataSize());
    }

    /**
     * Sets the current data byte.
     * 
     * @param dataByte
     *            The byte to set.
     */
    public final void setCurrentDataByte(byte dataByte) {
        IntelHexLine currentLine = this.lines.get(this.row);
        currentLine.setDataAt(this.column, dataByte);
    }

    /**
     * Sets the row in IntelHexLines this file pointer is pointing to and
     * resets the column to 0. If row is greater than the number of lines, it
     * is set to the number of lines. If row is negative, it is set to 0.
     * 
     * @param row
     *            row position to set
     */
    public final void setRow(int row) {
        this.row = Math.max(row, 0);
        // Clamped to the line count, not the last index, so the row may point one past the last
        // line.
        this.row = Math.min(this.row, this.lines.size());
        this.column = 0;
    }

    /**
     * Sets the file pointer to the specified address. The data field of the
     * result is set to true if there is data at the specified address. The
     * segment field is set to true if the segment required to access the
     * address is currently set. If a segment starting beyond the address is
     * reached, the pointer is moved to that segment record. If an end of file
     * record is passed, the pointer is moved to it.
     * 
     * @param address
     *            address to set
     * @return the state of data and segment for the given address
     */
    public final AddressState setToAddress(Long address) {
        // Scans from the first line. segmentAddress is the base from the most recent segment
        // record, or 0 before any.
        long segmentAddress = 0;
        AddressState addressState = new AddressState(false, false);
        for (int i = 0; i < this.size(); i++) {
            IntelHexLine line = this.get(i);
            switch (line.getRecordType()) {
                case DATA:
                    // Example: after a linear segment with data 00 01 the base is 0x10000, so a
                    // line at 0x0100 starts at 0x10100.
                    long lineAddress = segmentAddress + line.getAddress();
                    long upperBound = lineAddress + line.getDataSize();
                    if (address >= lineAddress && address < upperBound) {
                        this.setRow(i);
                        this.setColumn((int)(address - lineAddress));
                        return new AddressState(true, true);
                    }
                    break;
                case END_OF_FILE:
                    // The scan does not stop at end of file; a later data line that holds the
                    // address still wins.
                    this.setRow(i);
                    this.setColumn(0);
                    addressState.setDataExisting(false);
                    break;
                case EXT_LINEAR_ADDRESS:
                    // The two data bytes are bits 16 to 31 of the base.
                    segmentAddress = (line.getDataAt(0) & 0xFFL) << 24 | (line.getDataAt(1) & 0xFFL) << 16;
                    // A segment starting above the address ends the search, so a later segment
                    // that holds the address is never reached.
                    if (segmentAddress > address) {
                        this.setRow(i);
                        this.setColumn(0);
                        return new AddressState(false, false);
                    }
                    // The int literal is sign-extended to long, so the mask keeps bits 16 and up.
                    addressState.setSegmentExisting(segmentAddress == (address & 0xFFFF0000));
                    break;
                case EXTENDED_ADDRESS:
                    // The two data bytes form a segment value shifted left by 4, e.g. 12 34 gives
                    // 0x12340.
                    segmentAddress = (line.getDataAt(0) & 0xFFL) << 12 | (line.getDataAt(1) & 0xFFL) << 4;
                    if (segmentAddress > address) {
                        this.setRow(i);
                        this.setColumn(0);
                        return new AddressState(false, false);
                    }
                    // As for linear segments, only a base on the 64 KiB boundary below the address
                    // counts, because new data records carry the low 16 address bits as offset. E.g.
                    // base 0x10000 holds 0x12345, base 0x12340 does not.
                    addressState.setSegmentExisting(segmentAddress == (address & 0xFFFF0000));
                    break;
                default:
                    break;
            }
        }
        // No data line holds the address. The pointer stays at the last end-of-file record passed,
        // or where it was if there was none.
        return addressState;
    }

    /**
     * Returns the number of lines.
     * 
     * @return the number of lines.
     */
    public final int size() {
        return this.lines.size();
    }

    /**
     * Used for parsing of the lines of a raw hex file.
     * 
     * @param rawData
     *            The raw data from the hex file.
     * @throws InvalidDataFormatException
     *             <code>InvalidDataFormatException</code>
     */
    private void parseLines(byte[] rawData) throws InvalidDataFormatException {

        // Each line runs from a record mark up to the next one, line endings included, and the
        // last runs to the end of input. Bytes before the first mark are dropped, and empty input
        // gives no lines.
        int startOfLine = -1;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] == IntelHexLine.RECORD_MARK || i == rawData.length - 1) {
                if (startOfLine != -1) {
                    int lineSize = i - startOfLine;
                    // A mark in the final byte is counted in the preceding line instead of
                    // starting a new one.
                    if (i == rawData.length - 1) {
                        // last byte.
                        lineSize++;
                    }
                    byte[] lineData = Arrays.copyOfRange(rawData, startOfLine, startOfLine + lineSize);
                    this.add(new IntelHexLine(lineData));
                }
                startOfLine = i;
            }
        }
    }
}
