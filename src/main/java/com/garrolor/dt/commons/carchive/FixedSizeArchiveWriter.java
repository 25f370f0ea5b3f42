/*
 * Builds a fixed-size byte array in the layout FixedSizeArchiveReader expects: fixed-width
 * strings, and numbers padded to min(their size, alignment). Each write appends at the
 * ByteBuffer's position and records a C-style declaration with its start offset in types, which
 * getStruct prints as a struct. align also records each gap in types and counts its bytes for the
 * log message in toByteArray. Dates are written without alignment and without a types entry.
 */
package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class FixedSizeArchiveWriter implements ArchiveWriter{
	private final int alignment;
	private final ByteBuffer buffer;
	private int skippedBytes;
	private final int stringLength;
	private final List<String> types = new ArrayList<String>();

	public FixedSizeArchiveWriter(final int size, ByteOrder byteOrder, int stringLength, int alignment) {
		this.stringLength = stringLength;
		this.alignment = alignment;
		this.buffer = ByteBuffer.allocate(size);
		this.buffer.order(byteOrder);
	}

	@Override
	public void writeDate(Date date) {
		new ByteBufferDateGetterSetter().set(buffer, date);
	}

	public void getStruct(PrintStream out) {
		out.println("struct {");
		for (final String type : types)
			out.printf("\t%s;%n", type);
		out.println("} DataArchive");
	}
	
	@Override
	public byte[] toByteArray() {
		if (skippedBytes > 0)
			LogHelper.info(this, "Skipped bytes=%d", skippedBytes);
		// The backing array is returned whole, so it keeps the buffer's full size and any bytes
		// never written stay zero.
		return buffer.array();
	}

	@Override
	public void writeByte(final byte... byteValue) {
		buffer.put(byteValue);
		if (byteValue.length > 1)
			types.add(String.format("BYTE byteValues%d[%d]", buffer.position() - byteValue.length, byteValue.length));
		else
			types.add(String.format("BYTE byteValue%d", buffer.position() - 1));
	}

	@Override
	public void writeDouble(final double doubleValue) {
		align(8);
		buffer.putDouble(doubleValue);
		types.add(String.format("double doubleValue%d", buffer.position() - 8));
	}

	@Override
	public void writeFloat(final float floatValue) {
		align(4);
		buffer.putFloat(floatValue);
		types.add(String.format("float floatValue%d", buffer.position() - 4));
	}

	@Override
	public void writeInteger(final int intValue) {
		align(4);
		buffer.putInt(intValue);
		types.add(String.format("int32 intValue%d", buffer.position() - 4));
	}

	@Override
	public void writeString(final String string) {
		// copyOf cuts or zero-pads the encoded bytes to stringLength. With a length of 8, "abc"
		// becomes 3 bytes plus 5 zeros, which the reader trims back to "abc".
		buffer.put(Arrays.copyOf(string.getBytes(StandardCharsets.UTF_8), stringLength));
		types.add(String.format("char string%d[%d]", buffer.position() - stringLength, stringLength));
	}

	@Override
	public void writeVersion(final int version) {
		// Only the low 8 bits survive: 200 is stored as byte -56 and is read back as 200.
		writeByte((byte) version);
	}

	@Override
	public void writeWord(final int wordValue) {
		align(2);
		buffer.putShort((short) wordValue);
		types.add(String.format("WORD wordValue%d", buffer.position() - 2));
	}

	private void align(int count) {
		final int align = Math.min(count, alignment);
		int modulo = buffer.position() % align;
		if (modulo == 0)
			return;
		int spaces = align - modulo;
		types.add(String.format("--- GAP[%d] ---", spaces));
		// Zero bytes are written so that the next value starts on the boundary that the reader's
		// align expects.
		skippedBytes += spaces; 
		buffer.put(new byte[spaces]);
	}
}
