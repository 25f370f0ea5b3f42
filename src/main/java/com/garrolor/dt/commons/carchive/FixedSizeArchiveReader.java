/*
 * Decodes primitives from a byte array laid out with fixed-width strings and padded numbers, in
 * the order they were written. Every read advances one shared ByteBuffer. Doubles, floats, ints
 * and words first call align to skip padding, while bytes, raw arrays, dates and strings read at
 * the current position. Running out of data is reported as ExtractException.
 */
package com.garrolor.dt.commons.carchive;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FixedSizeArchiveReader implements ArchiveReader{

	private final int alignment;
	private final ByteBuffer buffer;
	private final int stringLength;

	public FixedSizeArchiveReader(byte[] data, ByteOrder byteOrder, int stringLength, int alignment) {
		this.alignment = alignment;
		// wrap shares the caller's array rather than copying it, so the reader sees later changes
		// to that array.
		this.buffer = ByteBuffer.wrap(data);
		this.buffer.order(byteOrder);
		this.stringLength = stringLength;
	}

	public final void read(byte[] dst) throws ExtractException {
		try {
			buffer.get(dst);
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading " + dst.length + " bytes!", e);
		}
	}

	@Override
	public final byte readByte() throws ExtractException {
		try {
			return buffer.get();
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading byte!", e);
		}
	}

	@Override
	public final Date readDate() throws ExtractException {
		try {
			return new ByteBufferDateGetterSetter().get(buffer);
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading date!", e);
		}
	}

	@Override
	public final double readDouble() throws ExtractException {
		try {
			align(8);
			return buffer.getDouble();
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading double!", e);
		}
	}

	@Override
	public final float readFloat() throws ExtractException {
		try {
			align(4);
			return buffer.getFloat();
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading float!", e);
		}
	}

	@Override
	public final int readInteger() throws ExtractException {
		try {
			align(4);
			return buffer.getInt();
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading int!", e);
		}
	}

	@Override
	public final String readString() throws ExtractException {
		try {
			final byte[] stringData = new byte[stringLength];
			buffer.get(stringData);
			// trim drops the zero bytes that pad a shorter string to stringLength, along with any
			// surrounding spaces.
			return new String(stringData, StandardCharsets.UTF_8).trim();
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading String!", e);
		}
	}

	@Override
	public final int readVersion() throws ExtractException {
		return readByte() & 0xFF;
	}

	@Override
	public final int readWord() throws ExtractException {
		try {
			align(2);
			return buffer.getShort() & 0xFFFF;
		} catch (final BufferUnderflowException e) {
			throw new ExtractException("Error when reading short!", e);
		}
	}

	private void align(final int count) {
		final int align = Math.min(count, alignment);
		// Example: at position 5 with alignment 4, readDouble uses min(8, 4) = 4, skips 3 bytes
		// and reads from 8. Alignment must be at least 1, and an alignment of 1 never skips.
		final int modulo = buffer.position() % align;
		if (modulo == 0)
			return;
		final byte[] skip = new byte[align - modulo];
		// Underflow while skipping padding is thrown here and turned into ExtractException by the
		// calling read method.
		buffer.get(skip);
	}
}
