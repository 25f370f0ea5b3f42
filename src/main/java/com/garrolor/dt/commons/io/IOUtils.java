package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * Collection of I/O utilities.
 */
public final class IOUtils {
	
	/**
	 * Default buffer size for input and output data transfers.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	
	private IOUtils() {
		// utility class
	}
	
	/**
	 * Copies data from input to the output and optionally supports waiting progress.
	 * 
	 * @param input must not be <code>null</code>
	 * @param output must not be <code>null</code>
	 * @param bufferSize local buffer size to be used for data transfer
	 * @param size if <code>size</code> is positive, only <code>size</code> bytes are copied. If <code>size</code> is
	 *             negative, the entire <code>input</code> stream is copied. If <code>size</code> is negative and
	 *             <code>input</code> stream does not have enough data to fill the buffer, the method does not fail and
	 *             copies all available data.
	 * @param progressListeners optional list of {@link ProgressListener} to be reported about progress if appropriate.
	 * @throws IOException if an IO error occured during data transfer.
	 * @throws EOFException if <code>size</code> is positive and the <code>input</code> ends before <code>size</code>
	 *             bytes were copied.
	 */
	public static void copy(final InputStream input, final OutputStream output, final int bufferSize, final int size,
			final ProgressListener... progressListeners) throws IOException, EOFException {
		// Asserts only run with -ea; otherwise a null stream fails later with
		// NullPointerException.
		assert input != null : "input must not be null";
		assert output != null : "output must not be null";
		/* initialize progess support if listeners are specified. */
		final ProgressSupport progressSupport = progressListeners != null && progressListeners.length > 0
				? new ProgressSupport(input.available() / bufferSize + 1, false, progressListeners) : null;
		
		// copy data from input to the output
		int totalSize = 0;
		// bufferSize must be positive. A zero-length buffer makes read return 0 each time, so the
		// loop never ends.
		final byte buffer[] = new byte[bufferSize];
		for (;;) {
			final int bytesRead = input.read(buffer, 0, size > 0 ? Math.min(bufferSize, size - totalSize) : bufferSize);
			// At end of stream only a positive size is an error. A zero or negative size means the
			// whole stream was wanted.
			if (bytesRead < 0) {
				/* if the requested bytes were not copied, throw error */
				if (size > 0)
					throw new EOFException("only " + totalSize + " bytes have been copied. Request was to read "
							+ size + " bytes");
				break;
			}
			output.write(buffer, 0, bytesRead);
			totalSize += bytesRead;
			// A size of 0 behaves like a negative size and copies the entire input.
			if (size > 0 && totalSize >= size)
				break;
			else if (progressSupport != null)
				progressSupport.increment();
		}
		/* notify the listeners */
		if (progressSupport != null)
			progressSupport.finish();
	}
	
	/**
	 * Copies the entire input to the output and optionally supports waiting progress.
	 * 
	 * @param input must not be <code>null</code>
	 * @param output must not be <code>null</code>
	 * @param progressListeners optional list of {@link ProgressListener} to be reported about progress if appropriate.
	 * @throws IOException if an IO error occured during data transfer.
	 */
	public static void copy(final InputStream input, final OutputStream output,
			final ProgressListener... progressListeners) throws IOException {
		// Copies the whole stream with the default 4096-byte buffer.
		copy(input, output, DEFAULT_BUFFER_SIZE, -1, progressListeners);
	}
	
	/**
	 * Copies data from input to the output.
	 * 
	 * @param input must not be <code>null</code>
	 * @param output must not be <code>null</code>
	 */
	public static void copy(final java.io.Reader input, final java.io.Writer output) throws IOException {
		// Neither stream is closed or flushed here.
		assert input != null : "input must not be null";
		assert output != null : "output must not be null";
		/* copy stream's content */
		final char buffer[] = new char[DEFAULT_BUFFER_SIZE];
		for (;;) {
			final int bytesRead = input.read(buffer);
			if (bytesRead < 0)
				return;
			output.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Reads the entire {@link InputStream} into byte array.
	 */
	public static byte[] readAllBytes(final InputStream input) throws IOException {
		// Closing a ByteArrayOutputStream has no effect. The input stream is left open for the
		// caller.
		try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			copy(input, baos);
			return baos.toByteArray();
		}
	}
	
	/**
	 * Reads the entire {@link java.io.Reader} into list of string lines.
	 */
	public static List<String> readAllLines(final java.io.Reader in) throws IOException {
		assert in != null : "input must not be null";
		// A given BufferedReader is reused as is. The reader is never closed.
		final BufferedReader reader = in instanceof BufferedReader ? (BufferedReader)in : new BufferedReader(in,
				DEFAULT_BUFFER_SIZE);
		final List<String> lines = new ArrayList<>();
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			lines.add(line);
		return lines;
	}
	
	/**
	 * Reads the <code>size</code> bytes from the input stream <code>in</code>.
	 */
	public static byte[] readBytes(final InputStream in, final int size) throws IOException, EOFException {
		// A size of 0 returns an empty array; a negative size throws NegativeArraySizeException.
		final byte[] data = new byte[size];
		for (int readSoFar = 0; readSoFar < size;) {
			// read may return fewer bytes than asked, so the loop continues until size bytes
			// arrive or the stream ends.
			final int readNow = in.read(data, readSoFar, size - readSoFar);
			if (readNow < 0)
				throw new EOFException("Cannot read " + size + "bytes from input stream. Only " + readSoFar
						+ " bytes read");
			readSoFar += readNow;
		}
		return data;
	}
	
	/**
	 * Reads the content of the given byte array, and send it to the given {@link OutputStream}.
	 */
	public static void writeAllBytes(final OutputStream output, final byte[] data, final ProgressListener... listeners)
			throws IOException {
		// data must not be null. The output stream is not closed.
		try (final InputStream in = new ByteArrayInputStream(data)) {
			copy(in, output, listeners);
		}
	}
	
	/**
	 * Sends the given collection of objects as lines to the given writer by calling the corresponding
	 * {@link Object#toString()} method, and passing a CR LF line separator at the end.
	 */
	public static void writeLines(final java.io.Writer output, final Collection<? extends Object> lines)
			throws IOException {
		assert output != null;
		// The writer is flushed but not closed. A null element produces an empty line. The
		// separator is always CR LF, whatever the platform.
		final BufferedWriter writer = output instanceof BufferedWriter ? (BufferedWriter)output : new BufferedWriter(
				output, DEFAULT_BUFFER_SIZE);
		for (final Object line : lines) {
			if (line != null)
				writer.write(line.toString());
			writer.write("\r\n");
		}
		writer.flush();
	}
	

	/**
	 * Reports once per bulk read, including the final read that returns -1, always passing null.
	 * The single-byte read() is not overridden and does not report.
	 */
	public static final class ProgressInputStream extends FilterInputStream {
		
		private final Consumer<?> progress;
		
		public ProgressInputStream(final InputStream inputstream, final Consumer<?> progress) {
			super(inputstream);
			this.progress = progress;
		}
		
		@Override
		public int read(final byte[] b, final int off, final int len) throws IOException {
			final int count = super.read(b, off, len);
			progress.accept(null);
			return count;
		}
	}
	

	/**
	 * FilterOutputStream forwards this call one byte at a time through write(int); progress fires
	 * once per array call. The single-byte write(int) does not report.
	 */
	public static final class ProgressOutputStream extends FilterOutputStream {
		
		private final Consumer<?> progress;
		
		public ProgressOutputStream(final OutputStream outputstream, final Consumer<?> progress) {
			super(outputstream);
			this.progress = progress;
		}
		
		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			super.write(b, off, len);
			progress.accept(null);
		}
	}
}
