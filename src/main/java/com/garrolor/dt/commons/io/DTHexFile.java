package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.io.IntelHexLine.RecordType;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

/**
 * Represents a hex file with flags and a segment address record type.
 */
public class DTHexFile implements Cloneable {
	private static final RecordType DEFAULT_SEGMENT_ADDRESS_RECORD_TYPE = RecordType.EXTENDED_ADDRESS;

	private static final byte DEFAULT_FLAGS = 0;

	/**
	 * End of file record
	 */
	private static final String EOF_RECORD = ":00000001FF";

	/**
	 * Flags
	 */
	private final byte flags;

	/**
	 * Hex lines of the HEX file.
	 */
	private IntelHexLines intelHexLines;

	/**
	 * Name of the Hex file.
	 */
	private final String name;

	/**
	 * Type of the record used to store segment address.
	 */
	private final RecordType segmentAddressRecordType;

	/**
	 * Copy constructor.
	 * 
	 * @param hexFile
	 *            the hexFile to copy
	 * @param segmentAddressRecordType
	 *            the segment address record type
	 */
	public DTHexFile(DTHexFile hexFile, final RecordType segmentAddressRecordType) {
		// The copy shares the same IntelHexLines instance, since the getter returns the field
		// itself. Only the record type can differ.
		this(hexFile.getName(), hexFile.getIntelHexLines(), hexFile.getFlags().byteValue(),
				segmentAddressRecordType);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name to set
	 */
	public DTHexFile(final String name) {
		this(name, new IntelHexLines(), DEFAULT_FLAGS, DEFAULT_SEGMENT_ADDRESS_RECORD_TYPE);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name to set
	 * @param flags
	 *            the flags to set
	 * @param segmentAddressRecordType
	 *            the segment address record type
	 */
	public DTHexFile(final String name, final byte flags, final RecordType segmentAddressRecordType) {
		this(name, new IntelHexLines(), flags, segmentAddressRecordType);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name to set
	 * @param lines
	 *            the hex lines to set
	 * @param flags
	 *            the flags to set
	 * @param segmentAddressRecordType
	 *            the segment address record type
	 */
	public DTHexFile(final String name, final IntelHexLines lines, final byte flags,
			final RecordType segmentAddressRecordType) {
		Verify.notNull("lines", lines);

		this.name = name;
		this.flags = flags;
		this.intelHexLines = lines;
		this.segmentAddressRecordType = segmentAddressRecordType;
	}

	/**
	 * @param filename
	 *            the file name
	 * @param rawData
	 *            the raw file data
	 * @param flags
	 *            the flags
	 * @return {@link DTHexFile}
	 * @throws InvalidDataFormatException
	 *             Read data does not match the expected format
	 */
	public static final DTHexFile fromFileData(final String filename, final byte[] rawData, final byte flags)
			throws InvalidDataFormatException {
		final DTHexFile hexFile = new DTHexFile(filename, new IntelHexLines(rawData), flags,
				DEFAULT_SEGMENT_ADDRESS_RECORD_TYPE);
		return hexFile;
	}

	/**
	 * Creates an {@link DTHexFile} object based on the given file.
	 * 
	 * @param file
	 *            File with data
	 * @return {@link DTHexFile}
	 * @throws IOException
	 *             there was an io error reading the file
	 * @throws InvalidDataFormatException
	 *             Read data does not match the expected format
	 */
	public static final DTHexFile readFromFile(final File file) throws IOException, InvalidDataFormatException {
		return readFromFile(file, DEFAULT_FLAGS);
	}

	/**
	 * Creates an {@link DTHexFile} object based on the given file. The given flags are used as the default flags.
	 * 
	 * @param file
	 *            File with data
	 * @param flags
	 *            the flags
	 * @return {@link DTHexFile}
	 * @throws IOException
	 *             there was an io error reading the file
	 * @throws InvalidDataFormatException
	 *             Read data does not match the expected format
	 */
	public static final DTHexFile readFromFile(final File file, final byte flags) throws IOException,
			InvalidDataFormatException {
		final byte[] rawData = FileUtils.readFileToByteArray(file);
		// The first extended (segment) or extended linear address record fixes the record type
		// used for new segment records. A file with neither fails the Verify check below.
		final IntelHexLines hexLines = new IntelHexLines(rawData);

		// Now, we search for the first record that defines the segment address type
		RecordType segmentAddressRecordType = null;
		for (IntelHexLine hexLine : hexLines.getLines()) {
			RecordType recordType = hexLine.getRecordType();
			if ((recordType == RecordType.EXTENDED_ADDRESS) || (recordType == RecordType.EXT_LINEAR_ADDRESS)) {
				segmentAddressRecordType = recordType;
				break;
			}
		}
		Verify.notNull("segmentAddressRecordType", segmentAddressRecordType, InvalidDataFormatException.class);

		final DTHexFile hexFile = new DTHexFile(file.getName(), hexLines, flags, segmentAddressRecordType);
		return hexFile;
	}

	/**
	 * Appends a data block at the end of this file.
	 * 
	 * @param startAddress
	 *            the start address
	 * @param data
	 *            the data
	 * @param bytesPerRecord
	 *            the bytes per record
	 */
	public final void appendDataBlock(final int startAddress, final byte[] data, final int bytesPerRecord) {

		// Book keeping
		int currentAddress = startAddress;
		// Writes the data as consecutive data records of at most bytesPerRecord bytes each. For
		// example, 40 bytes at 16 per record give records of 16, 16 and 8 bytes.
		int totalBytesWritten = 0;

		// Set intelHexLines to the correct address
		IntelHexLines.AddressState addressState = intelHexLines.setToAddress((long) startAddress);
		// A segment address record is only inserted when no segment covering startAddress exists
		// yet.
		if (!addressState.isSegmentExisting()) {
			intelHexLines.insertAtCurrentPosition(createSegmentedAddressRecord(currentAddress));
			currentAddress = startAddress
					& (getSegmentAddressRecordType() == RecordType.EXT_LINEAR_ADDRESS ? 0xFFFF : 0xf);
		}

		// Execute writing
		do {
			// Because this is a do-while loop, an empty data array still writes one data record
			// with no bytes.
			int bytesToWrite = data.length - totalBytesWritten;
			if (bytesToWrite >= bytesPerRecord) {
				bytesToWrite = bytesPerRecord;
			}

			byte dataToWrite[] = new byte[bytesToWrite];
			System.arraycopy(data, totalBytesWritten, dataToWrite, 0, bytesToWrite);
			// Data records carry only a 16-bit offset, so higher address bits must come from the
			// segment record.
			intelHexLines.insertAtCurrentPosition(new IntelHexLine(currentAddress & 0xFFFF, dataToWrite));

			// Book keeping
			totalBytesWritten += bytesToWrite;
			currentAddress += bytesToWrite;
		} while (totalBytesWritten < data.length);
	}

	/**
	 * Appends a data block at the end of this file.
	 * 
	 * @param startAddress
	 *            the start address
	 * @param data
	 *            the data
	 */
	public final void appendDataBlock(final long startAddress, final byte[] data) {
		final int bytesPerRecord = 16;
		// The long address is narrowed to int, so any bits above 32 are lost.
		appendDataBlock((int) startAddress, data, bytesPerRecord);
	}

	/**
	 * Appends the end of file record to this file.
	 */
	public final void appendEofRecord() {
		try {
			intelHexLines.add(new IntelHexLine(EOF_RECORD.getBytes()));
		} catch (InvalidDataFormatException e) {
			LogHelper.error(this, e, "Read data does not match the expected format");
		}
	}

	/**
	 * Copy the object.
	 * 
	 * @return a copy of this {@link DTHexFile}.
	 */
	@Override
	public final DTHexFile clone() {
		DTHexFile clone;
		try {
			// The shallow copy shares name and flags, which are immutable. The hex lines are
			// cloned so edits to the copy do not affect this object.
			clone = (DTHexFile) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e); // should never happen
		}

		if (intelHexLines != null) {
			clone.intelHexLines = intelHexLines.clone();
		}

		return clone;
	}

	/**
	 * @return the HEX file represented as binary data: a header with the flags and the start address, followed by
	 *         data blocks and a terminating empty block.
	 */
	public final byte[] getBinaryData() {
		// The first couple of bytes for the header
		final byte eizoHeaderSize = 5;

		// The extra 13 bytes are the 5-byte header plus the 8-byte trailer written after the loop.
		byte tmpResult[] = new byte[getRawData().length + 13];

		// Setup internal variables to proceed with the conversion
		int dataBlockSize = 0; // size of the current data block
		int dataBlockSizeArrayIndex = 0; // indicates where to write the size of the current data block
		boolean createNewDataBlock = true;

		int address = 0;
		int segment = 0;
		int segmentShift = -1;

		int realAddress = 0;
		int arrayIndex = 0;

		// Set flags
		tmpResult[0] = this.getFlags();

		// Now we need to set the start address first
		tmpResult[1] = 0;
		// Bytes 1 to 4 hold the start address little-endian and stay zero unless a START_ADDRESS
		// record is present.
		tmpResult[2] = 0;
		tmpResult[3] = 0;
		tmpResult[4] = 0;
		arrayIndex = eizoHeaderSize;

		for (IntelHexLine intelHexLine : getIntelHexLines().getLines()) {
			RecordType recordType = intelHexLine.getRecordType();
			switch (recordType) {
			case DATA:
				// With assertions enabled, a data record before any segment record fails here.
				assert segmentShift > -1;
				address = intelHexLine.getAddress();

				// The address of this line does not continue the current data block
				if ((segment << segmentShift) + address != realAddress) {
					createNewDataBlock = true;
				}

				// Write data block information if necessary
				if (createNewDataBlock) {
					// Write address
					tmpResult[arrayIndex + 0] = (byte) address;
					// Each block header is 8 bytes: offset (2, LE), segment (2, LE) and size (4,
					// LE), followed by the block's data bytes.
					tmpResult[arrayIndex + 1] = (byte) (address >> 8);

					// Write segment
					tmpResult[arrayIndex + 2] = (byte) segment;
					tmpResult[arrayIndex + 3] = (byte) (segment >> 8);

					// Remember where we have to write the data block size
					dataBlockSizeArrayIndex = arrayIndex + 4;
					dataBlockSize = 0;

					// The data block size value will be written to this array position after we are sure this data block
					// will not get any
					// additional bytes.
					insertValueInArray(tmpResult, dataBlockSizeArrayIndex, realAddress, 4);

					// Book keeping
					arrayIndex += 8;
					realAddress = ((segment << segmentShift) + address);

					createNewDataBlock = false;
				}

				System.arraycopy(intelHexLine.getDataBytes(), 0, tmpResult, arrayIndex, intelHexLine.getDataSize());
				arrayIndex += intelHexLine.getDataSize();
				realAddress += intelHexLine.getDataSize();
				dataBlockSize += intelHexLine.getDataSize();

				// Write data block size, if necessary
				// NOTE: This looks complicated, but the idea is that the next instruction does not require us to
				// resize the byte array
				if (dataBlockSizeArrayIndex != 0) {
					// Overwrites the value written when the data block was started
					insertValueInArray(tmpResult, dataBlockSizeArrayIndex, dataBlockSize, 4);
				}
				break;
			case EXTENDED_ADDRESS:
			case EXT_LINEAR_ADDRESS:
				// Set segment
				segmentShift = recordType == RecordType.EXT_LINEAR_ADDRESS ? 16 : 4;
				assert intelHexLine.getDataSize() == 2;
				// The segment value is read big-endian from the two record data bytes.
				segment = (intelHexLine.getDataAsUnsignedInt(0) << 8) + intelHexLine.getDataAsUnsignedInt(1);

				// A new segment starts a new data block
				createNewDataBlock = true;
				break;
			case START_ADDRESS:
				// Set start address
				assert intelHexLine.getDataSize() == 4;
				// The four start address bytes are stored in reverse order, turning the record's
				// big-endian value into little-endian.
				tmpResult[1] = intelHexLine.getDataAt(3);
				tmpResult[2] = intelHexLine.getDataAt(2);
				tmpResult[3] = intelHexLine.getDataAt(1);
				tmpResult[4] = intelHexLine.getDataAt(0);
				break;
			case END_OF_FILE:
				break;
			default:
				LogHelper.warn(this, "Unknown record type: %s", recordType);
				break;
			}
		}

		// Write the required end of file block
		insertValueInArray(tmpResult, arrayIndex, 0, 2);
		arrayIndex += 2;

		// The size of the last data block is willingly empty
		insertValueInArray(tmpResult, arrayIndex, 0, 2);
		arrayIndex += 2;

		// The address of the last data block is willingly empty
		insertValueInArray(tmpResult, arrayIndex, 0, 4);
		arrayIndex += 4;

		{ // Return only the used part of the buffer
			byte returnResult[] = new byte[arrayIndex];
			System.arraycopy(tmpResult, 0, returnResult, 0, arrayIndex);
			return returnResult;
		}
	}

	/**
	 * Return the flags.
	 * 
	 * @return the flags
	 */
	public final Byte getFlags() {
		return this.flags;
	}

	/**
	 * @return usable flash data in form of a byte array
	 */
	public final byte[] getFlashData() {
		final IntelHexLines hexLines = getIntelHexLines();

		// Setup internal variables
		ByteBuffer data = ByteBuffer.allocate(0x10000);
		int highestWrote = 0; // the end of the highest data written, used to cut off the result
		byte[] dataBytes;

		// Iterate over each line and copy data to the data ByteBuffer
		for (IntelHexLine intelHexLine : hexLines.getLines()) {

			dataBytes = intelHexLine.getDataBytes();
			switch (intelHexLine.getRecordType()) {
			case DATA:
				int address = intelHexLine.getAddress();
				data.position(address);
				data.put(dataBytes);
				// Make sure the highest written data byte is stored
				highestWrote = Math.max(highestWrote, address + dataBytes.length);
				break;
			default:
				// Ignore others
				break;
			}
		}

		// Return data
		return Arrays.copyOf(data.array(), highestWrote);
	}

	/**
	 * @return the hex lines of the hex file.
	 */
	public final IntelHexLines getIntelHexLines() {
		return this.intelHexLines;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the raw hex file
	 */
	public final byte[] getRawData() {
		return this.getIntelHexLines().getRawData();
	}

	/**
	 * @return the segment address record type
	 */
	public final RecordType getSegmentAddressRecordType() {
		return this.segmentAddressRecordType;
	}

	/**
	 * Replaces data at the given address. If there is existing data at the address, it is overwritten byte by byte,
	 * which may grow beyond the size of the existing data. If there is no existing data at the address, the data is
	 * appended as a new data block.
	 * 
	 * @param address
	 *            the address at which the data are to be replaced
	 * @param data
	 *            the replacing data.
	 */
	public final void replaceData(final long address, final byte[] data) {
		final IntelHexLines lines = getIntelHexLines();

		// If we do find data at the given address, we will change the data accordingly
		if (lines.setToAddress(address).isDataExisting()) {
			// Overwrites byte by byte from the found position onward, advancing through the
			// existing data.
			for (byte b : data) {
				lines.setCurrentDataByte(b);
				lines.increaseDataPosition();
			}
		} else {
			// But, extend the data if we don't find data at the given address
			appendDataBlock(address, data);
		}
	}

	/**
	 * @return string representation of the hex file
	 */
	@Override
	public final String toString() {
		// Formats as the name followed by the flags byte in hex, e.g. "a.hex [0x..]".
		return String.format("%s [0x%s]", name, StringHelper.toHexString(new byte[] { flags }));
	}

	/**
	 * Writes the hex data to a file.
	 * 
	 * @param file
	 *            the {@link File}
	 * @throws IOException
	 *             there was an io error while writing the data
	 */
	public final void writeToFile(final File file) throws IOException {
		// Each line is written via its string form, separated by the system line separator.
		FileUtils.writeLines(file, "UTF-8", this.intelHexLines.getLines());
	}

	/**
	 * Creates a segment address record according to the internal state.
	 * 
	 * @param address
	 *            the address
	 * @return the IntelHexLine
	 */
	private IntelHexLine createSegmentedAddressRecord(final int address) {
		int extAddress;
		switch (getSegmentAddressRecordType()) {
		case EXTENDED_ADDRESS:
			// For example, address 0x12345 gives 0x1234 here (data bytes 0x12, 0x34) and 0x0001 as
			// a linear address (data bytes 0x00, 0x01).
			extAddress = address >> 4;
			break;
		case EXT_LINEAR_ADDRESS:
			extAddress = address >> 16;
			break;
		default:
			throw new IllegalStateException("Unsupported type for the segment address: "
					+ getSegmentAddressRecordType());
		}

		// The two data bytes are big-endian, and the record's own address field is 0.
		final byte data[] = new byte[] { (byte) (extAddress >> 8), (byte) extAddress };
		IntelHexLine hexLine = new IntelHexLine(0, data);
		hexLine.setRecordType(getSegmentAddressRecordType());
		hexLine.updateChecksumInRawData();
		return hexLine;
	}

	/**
	 * Writes the low byteValueSize bytes of value little-endian starting at index.
	 */
	private void insertValueInArray(final byte[] data, final int index, final int value, final int byteValueSize) {

		if (index + byteValueSize > data.length + 1) {
			throw new IndexOutOfBoundsException();
		}

		// Set byte by byte from LSB to MSB
		if (byteValueSize >= 1) {
			data[index + 0] = (byte) (value);
		}
		if (byteValueSize >= 2) {
			data[index + 1] = (byte) (value >> 8);
		}
		if (byteValueSize >= 3) {
			data[index + 2] = (byte) (value >> 16);
		}
		if (byteValueSize >= 4) {
			data[index + 3] = (byte) (value >> 24);
		}
	}
}
