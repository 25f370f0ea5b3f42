/*
 * Stand-in for javax.media.jai.LookupTableJAI of Java Advanced Imaging (JAI), which Maven Central
 * does not serve. Only the members the project calls, plus what the stand-in's "lookup" operation
 * reads.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;

/**
 * A table that maps sample values (starting at 0) to new values, used by the "lookup" operation.
 */
public class LookupTableJAI {

	private final short[] data;
	private final boolean unsigned;

	/**
	 * @param data the table, entry i being the output for input sample i
	 * @param isUShort true if the entries are unsigned 16 bit values, false for signed ones
	 */
	public LookupTableJAI(final short[] data, final boolean isUShort) {
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("The lookup table is empty");
		}
		this.data = data;
		this.unsigned = isUShort;
	}

	/**
	 * The data type of the table's entries (and of the image it makes).
	 */
	final int getDataType() {
		// This is package-private here, unlike JAI's public getDataType, so only the stub's lookup
		// operation can call it.
		return unsigned ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT;
	}

	/**
	 * The entry for a sample; samples beyond the table take its last entry, below it its first.
	 */
	final int lookup(final int sample) {
		final int index = Math.max(0, Math.min(data.length - 1, sample));
		return unsigned ? data[index] & 0xffff : data[index];
	}
}
