package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows to read and write meta information used by the Real-tek monitor.
 */
public final class RealtekLutMetaInformation {

	/**
	 * Private class to handle meta information.
	 */
	private final class LutMetaInfoReadWritable implements ReadWritable.ReadWrite<List<LutMetaInformationData>> {

		/**
		 * Reads all available meta information from the monitor.
		 *
		 * @return List of data blocks
		 * @throws IOException in case of communication problems
		 */
		@Override
		public List<LutMetaInformationData> read(final Void param) throws IOException {
			// Blocks that are not valid are skipped, so the list can be shorter than the count. A
			// list position then no longer equals the flash index.
			final int dataCount = getDataCount();
			final List<LutMetaInformationData> data = new ArrayList<>(dataCount);
			for (int i = 0; i < dataCount; i++) {
				final LutMetaInformationData d = readFromFlash(i);
				if (d != null) {
					data.add(d);
				}
			}
			return data;
		}

		/**
		 * Writes meta information to the monitor.
		 * The list contains a maximum of data count elements.
		 * Incomplete lists are filled with 'null' values.
		 * All elements marked as 'null' will be removed from the monitor.
		 *
		 * @param param Unimportant
		 * @param data  List of data blocks
		 * @throws IOException in case of communication problems
		 */
		@Override
		public void write(final Void param, final List<LutMetaInformationData> data) throws IOException {
			final int dataCount = getDataCount();
			// The list must hold from 1 to dataCount entries. An empty list is rejected rather
			// than used to erase everything.
			if (data.isEmpty() || data.size() > dataCount) {
				// It is not allowed to send lists with more than the maximal data count elements, or empty lists.
				throw new IOException(String.format("Data size must be between 1 and %s, but was %s!", dataCount, data.size()));
			} else {
				final Iterator<LutMetaInformationData> i = data.iterator();
				// Every slot up to dataCount is rewritten. With a count of 4 and 2 entries, slots
				// 0 and 1 are written and slots 2 and 3 are erased.
				for (int count = 0; count < dataCount; count++) {
					final LutMetaInformationData d = i.hasNext() ? i.next() : null;
					writeToFlash(d, count);
				}
			}
		}
	}

	/**
	 * Meta information input and output is sent in a special format.
	 * This class stores static data for serialization and conversion.
	 */
	private static final class DataConverter {

		private static final String NAME_ENCODING = "US-ASCII";
		// The datasets contain a fixed length name field.
		private static final int NAME_LENGTH = 16;
		// color -> 1, x and y values -> 2 * 4
		private static final int SIZE_BYTE = NAME_LENGTH + 1 + 2 * 4;

		/**
		 * Creates an instance.
		 */
		DataConverter() {
		}

		/**
		 * Reconstructs an instance of {@link LutMetaInformationData} from a byte array.
		 * @param data Byte array
		 * @return Result
		 */
		LutMetaInformationData fromBytes(final byte[] data) {
			final ByteBuffer buffer = ByteBuffer.wrap(data);
			final byte[] name = new byte[NAME_LENGTH];
			buffer.get(name);
			String nameString;
			try {
				nameString = new String(name, NAME_ENCODING);
			} catch (UnsupportedEncodingException e) {
				LogHelper.assertFalse(DataConverter.class, e, "Error decoding data.");
				// Fallback.
				nameString = new String(name);
			}
			// The name field is padded; trim the padding out.
			nameString = nameString.trim();
			final byte bColor = buffer.get();
			// Only bit 0 marks a colour entry. The x and y floats are read only when it is set, in
			// ByteBuffer's default big-endian order.
			boolean color = (bColor & 0x1) > 0;
			if (color) {
				final float x = buffer.getFloat();
				final float y = buffer.getFloat();
				return new LutMetaInformationData(nameString, x, y);
			} else {
				return new LutMetaInformationData(nameString);
			}
		}

		/**
		 * Serializes an instance of {@link LutMetaInformationData} into one byte array.
		 * @param data The data.
		 * @return Result.
		 */
		byte[] toBytes(final LutMetaInformationData data) {
			final ByteBuffer buffer = ByteBuffer.allocate(SIZE_BYTE);
			try {
				// The datasets contain a fixed length name field, which will be padded.
				buffer.put(StringHelper.ensureLength(data.getName(), NAME_LENGTH, (char) 0).getBytes(NAME_ENCODING));
			} catch (UnsupportedEncodingException e) {
				LogHelper.assertFalse(DataConverter.class, e, "Error encoding data.");
				// Fallback.
				buffer.put(StringHelper.ensureLength(data.getName(), NAME_LENGTH, (char) 0).getBytes());
			}
			// x and y are always written, even for a non-colour entry, so the record is always 25
			// bytes.
			buffer.put((byte) (data.isColor() ? 0x1 : 0x0));
			buffer.putFloat(data.getColorX());
			buffer.putFloat(data.getColorY());
			return buffer.array();
		}
	}

	// Meta information command
	private static final byte META_COMMAND = 12;

	// Communication for meta information
	private final EizoDtHiResProtocol commProtocol;
	private final RealtekDataTransferHandler<byte[]> handler;

	// Converter for data format
	private final DataConverter dataConverter;

	/**
	 * Creates an instance.
	 * @param commProtocol Low level communication.
	 */
	public RealtekLutMetaInformation(final EizoDtHiResProtocol commProtocol) {
		// Save dependencies.
		this.commProtocol = commProtocol;
		this.handler = new RealtekDataTransferHandler<byte[]>(commProtocol, command -> command);
		this.dataConverter = new DataConverter();
	}


	/**
	 * Deletes the data from flash.
	 * @param index Page index
	 * @throws IOException in case of communication problems
	 */
	public void erase(final int index) throws IOException {
		// Subcommand 5 erases a slot. The 750 timeout covers the flash erase.
		final byte[] cmd = cmd(5, index);
		commProtocol.generalCommand(cmd, 750);
	}

	/**
	 * Count of valid meta data blocks.
	 * @return Block count
	 * @throws IOException in case of communication problems
	 */
	public int getDataCount() throws IOException {
		final byte[] cmd = new byte[] {META_COMMAND, 0x06, 0x00};
		final byte[] result = commProtocol.readCommand(cmd, (byte) 1, 15);
		// The count comes from a single byte and is returned as it stands.
		return result[0];
	}

	/**
	 * Reads meta information from flash.
	 * @param number Index of the block
	 * @return Result or null if block is empty
	 * @throws IOException in case of communication problems
	 */
	public LutMetaInformationData readFromFlash(final int number) throws IOException {
		if (!isDataValid(number)) {
			return null;
		}
		final byte[] cmd = cmd(2, number);
		final byte[] data = handler.readData(cmd, DataConverter.SIZE_BYTE, 0);
		return dataConverter.fromBytes(data);
	}

	/**
	 * Writes meta information to flash.
	 * @param data Data to save.
	 * @param number Index
	 * @throws IOException in case of communication problems
	 */
	public void writeToFlash(final LutMetaInformationData data, final int number) throws IOException {
		// The slot is always erased first. With null data it stays erased and is not validated, so
		// later reads skip it.
		erase(number);
		if (data != null) {
			handler.writeData(cmd(1, number), dataConverter.toBytes(data), 0);
			// Validating only after the write means isDataValid() reports the block only once it
			// is complete.
			validateData(number);
		}
	}

	/**
	 * @return Read / write object
	 */
	ReadWritable.ReadWrite<List<LutMetaInformationData>> getReadWrite() {
		return new LutMetaInfoReadWritable();
	}

	/**
	 * Creates a command for the given subcommand identifier and the given index.
	 * @param subJob Subcommand
	 * @param index Index
	 * @return Result
	 */
	private byte[] cmd(final int subJob, final int index) {
		// Three bytes: command 12, subcommand and index. The index is cut to a byte.
		return new byte[] {META_COMMAND, (byte) subJob, (byte) index};
	}
	
	
	/**
	 * Determines the state of the monitor data.
	 * @param number Data index
	 * @return True if data is valid
	 * @throws IOException in case of communication problems
	 */
	private boolean isDataValid(final int number) throws IOException {
		final byte[] cmd = cmd(4, number);
		final byte[] data = commProtocol.readCommand(cmd, (byte) 1, 15);
		// Only the value 1 counts as valid.
		if (data[0] == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Validates the monitor data.
	 * @param number Data index
	 * @throws IOException in case of communication problems
	 */
	private void validateData(final int number) throws IOException {
		final byte[] cmd = cmd(3, number);
		commProtocol.generalCommand(cmd, 15);
	}

}
