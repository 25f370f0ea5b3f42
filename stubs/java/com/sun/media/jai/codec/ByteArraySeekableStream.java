/*
 * Stand-in for com.sun.media.jai.codec.ByteArraySeekableStream of Java Advanced Imaging (JAI), which
 * Maven Central does not serve. Only what the project and the other JAI stand-ins use.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

/**
 * A {@link SeekableStream} reading from a byte array.
 */
public class ByteArraySeekableStream extends SeekableStream {

	/**
	 * Unlike JAI's class, this stub has no seek or getFilePointer, so reading only moves forward.
	 */
	private final byte[] data;
	private int position;

	public ByteArraySeekableStream(final byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("No data");
		}
		this.data = data;
	}

	@Override
	public int read() {
		return position < data.length ? data[position++] & 0xff : -1;
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int length) {
		if (length == 0) {
			return 0;
		}
		if (position >= data.length) {
			return -1;
		}
		final int count = Math.min(length, data.length - position);
		System.arraycopy(data, position, buffer, offset, count);
		position += count;
		return count;
	}

	@Override
	public int available() {
		return data.length - position;
	}
}
