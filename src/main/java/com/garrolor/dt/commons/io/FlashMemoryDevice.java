package com.garrolor.dt.commons.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents flash memory device.
 */
public interface FlashMemoryDevice {
	
	/** @return index of this device */
	int getDeviceNumber();
	
	/** @return total flash size */
	int getSize() throws IOException;
	
	/** @return sector size */
	int getSectorSize();
	
	/** Erase flash sectors */
	void erase(int offsetMemory, int offsetBlock) throws IOException;
	
	/** create binary data input stream for specified ranges */
	InputStream createInputStream(int offset) throws IOException;
	
	/** create binary data output stream for specified ranges */
	OutputStream createOutputStream(int offset, int size) throws IOException;
	

	/**
	 * Implements {@link ReadWritable} interface for given {@link Reader.Read} flash device implementations.
	 */
	public static final class FlashReadWritable implements ReadWritable<Integer, Integer> {
		
		private final Reader.Read<FlashMemoryDevice> flashDeviceReader;
		
		public FlashReadWritable(final FlashMemoryDevice flashMemoryDevice) {
			// Always yields the same device. A null device is reported as IOException on each
			// access, not here.
			this(nullContext -> flashMemoryDevice);
		}
		
		public FlashReadWritable(final Reader.Read<FlashMemoryDevice> flashDeviceReader) {
			this.flashDeviceReader = flashDeviceReader;
		}
		
		@Override
		public Integer read(final Integer address) throws IOException {
			final FlashMemoryDevice flash = flashDeviceReader.read();
			return read(flash, address);
		}
		
		@Override
		public void write(final Integer address, final Integer value) throws IOException {
			final FlashMemoryDevice flash = flashDeviceReader.read();
			if (flash == null)
				throw new IOException("Flash is not available");
			// Reading first means an unchanged value costs no erase and no write.
			final Integer readValue = read(flash, address);
			if (readValue.equals(value))
				return;
			// A word reading all ones (int -1) counts as already erased and is written directly;
			// any other value is erased first.
			if (readValue != 0xffffffff)
				flash.erase(address, 4);
			// Writes 4 bytes big-endian, the same layout read(...) expects.
			try (final DataOutputStream dos = new DataOutputStream(flash.createOutputStream(address, 4))) {
				dos.writeInt(value);
			}
		}
		
		private Integer read(final FlashMemoryDevice flash, final Integer address) throws IOException {
			if (flash == null)
				throw new IOException("Flash is not available");
			try (final DataInputStream dis = new DataInputStream(flash.createInputStream(address))) {
				return dis.readInt();
			}
		}
	}
}
