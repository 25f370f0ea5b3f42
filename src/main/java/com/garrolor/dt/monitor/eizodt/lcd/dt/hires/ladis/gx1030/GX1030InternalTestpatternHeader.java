/*
 * Converts a 512-byte test pattern header to and from a map of identifier strings to pattern
 * parameters. The block begins with a 6-byte HeaderInfo holding the format version and pattern
 * count. Then come 16-byte PatternHeaderParameters entries, one per pattern, from offset 6.
 * Identifier text is stored from offset 256 in 16-byte slots. Reading parses HeaderInfo first and
 * reads entries only if verifyHeader accepts it. Each entry then locates its identifier bytes.
 * Writing walks the map in iteration order, so a pattern's map position becomes its index, which
 * fixes where its entry and identifier slot land.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternHeader;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal i.e. non-trivial test pattern header.
 */
public class GX1030InternalTestpatternHeader implements LaDisInternalTestpatternHeader {

	/**
	 * Total block length; fromByteArray accepts only arrays of exactly this length, and
	 * toByteArray builds one of this length.
	 */
	public static final int SIZE = 512;

	/**
	 * Width of each identifier slot; with the maximum of 10 patterns the slots span bytes 256 to
	 * 415, inside SIZE.
	 */
	private static final int MAX_PATTERN_IDENTIFIER_LENGTH = 16;

	/**
	 * Identifier text starts here; the pattern entries for 10 patterns end below it, at 6 + 10 *
	 * 16 = 166.
	 */
	private static final int PATTERN_IDENTIFIER_START_OFFSET = 256;

	/**
	 * The constructor keeps the caller's map itself rather than a copy, so later changes on either
	 * side are shared.
	 */
	private Map<String, GX1030InternalTestpatternParameters> nameParametersMap;

	public GX1030InternalTestpatternHeader(Map<String, GX1030InternalTestpatternParameters> nameParametersMap) {
		this.nameParametersMap = nameParametersMap;
	}

	/**
	 * Only the first 6 bytes go to HeaderInfo; a header that fails verifyHeader yields an instance
	 * with an empty map rather than an exception.
	 */
	public static GX1030InternalTestpatternHeader fromByteArray(byte[] rawData) {
		if (rawData.length != SIZE) {
			throw new IllegalStateException("The size of the raw data must be " + SIZE + " bytes.");
		}
		Map<String, GX1030InternalTestpatternParameters> nameParametersMap = new LinkedHashMap<>();
		HeaderInfo headerInfo = HeaderInfo.fromByteArray(Arrays.copyOf(rawData, HeaderInfo.SIZE));
		if (headerInfo.verifyHeader()) {
			// The count was read from one signed byte, so a stored value above 127 comes out
			// negative, passes verifyHeader and makes this loop run zero times.
			for (byte patternIndex = 0;patternIndex < headerInfo.getPatternCount();++patternIndex) {
				// For index 2 the entry starts at 6 + 2 * 16 = 38 and ends before 54.
				int currentStartAddress = HeaderInfo.SIZE + patternIndex * PatternHeaderParameters.SIZE;
				byte[] subArray = Arrays.copyOfRange(rawData, currentStartAddress,
						currentStartAddress + PatternHeaderParameters.SIZE);
				PatternHeaderParameters parameters = PatternHeaderParameters.fromByteArray(subArray);

				// Stored positions are relative to PATTERN_IDENTIFIER_START_OFFSET, so a stored 16
				// reads from byte 272.
				int absoluteIdPosition = PATTERN_IDENTIFIER_START_OFFSET + parameters.getIdentifierPosition();
				byte[] identifierStringArray = Arrays.copyOfRange(rawData, absoluteIdPosition, absoluteIdPosition
						+ parameters.getIdentifierLength());
				// Decodes with the platform default charset.
				String identifierString = new String(identifierStringArray);

				// A repeated identifier replaces the earlier parameters but keeps the earlier
				// place in iteration order.
				nameParametersMap.put(identifierString, parameters.getPatternParameters());
			}
		}
		return new GX1030InternalTestpatternHeader(nameParametersMap);
	}

	/**
	 * Replaces a null map with an empty one on first use, so toByteArray also works on instances
	 * built with null.
	 */
	public final Map<String, GX1030InternalTestpatternParameters> getNameParametersMap() {
		if (nameParametersMap == null) {
			nameParametersMap = new LinkedHashMap<>();
		}
		return nameParametersMap;
	}

	/**
	 * Generates an array of size SIZE.
	 */
	@Override
	public final byte[] toByteArray() {
		int patternCount = getNameParametersMap().size();
		byte[] headerRawData = new HeaderInfo(patternCount).toByteArray();
		ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(SIZE, (byte) 1);
		byteArrayWrapper.set(0, headerRawData);
		int patternIndex = 0;
		for (Map.Entry<String, GX1030InternalTestpatternParameters> entry : getNameParametersMap().entrySet()) {
			addPatternInformation(byteArrayWrapper, patternIndex, entry.getKey(), entry.getValue());
			patternIndex += 1;
		}

		return byteArrayWrapper.getArray((byte) 1);
	}

	private void addPatternInformation(ByteArrayWrapper byteArrayWrapper, int patternIndex, String identifierString,
			GX1030InternalTestpatternParameters patternParameters) {
		// For index 1 the entry goes to 6 + 16 = 22 and the identifier slot to 256 + 16 = 272.
		int patternParametersPosition = HeaderInfo.SIZE + patternIndex * PatternHeaderParameters.SIZE;
		int identifierStringPosition = PATTERN_IDENTIFIER_START_OFFSET + patternIndex
				* MAX_PATTERN_IDENTIFIER_LENGTH;
		// if the String is too long it gets truncated.
		byte[] identifierBytes = Arrays.copyOf(identifierString.getBytes(),
				Math.min(identifierString.length(), MAX_PATTERN_IDENTIFIER_LENGTH));
		// The entry records the absolute slot position and the truncated byte count, so the stored
		// length is at most 16.
		byte[] patternHeaderRawData = new PatternHeaderParameters(patternParameters,
				identifierStringPosition, identifierBytes.length).toByteArray();
		byteArrayWrapper.set(patternParametersPosition, patternHeaderRawData);
		byteArrayWrapper.set(identifierStringPosition, identifierBytes);

	}

	/**
	 * One 16-byte pattern entry: byte 0 is the identifier position, byte 1 the identifier length,
	 * bytes 2 to 15 the 14 parameter bytes.
	 */
	private static class PatternHeaderParameters {

		private static final int SIZE = 16;

		private final int identifierLength;

		private final int identifierPosition;

		private final GX1030InternalTestpatternParameters patternParameters;

		public PatternHeaderParameters(GX1030InternalTestpatternParameters patternParameters, int identifierPosition,
				int identifierLength) {
			this.identifierPosition = identifierPosition;
			this.identifierLength = identifierLength;
			this.patternParameters = patternParameters;
		}

		/**
		 * Requires exactly 16 bytes; the last 14 go to GX1030InternalTestpatternParameters, which
		 * itself demands exactly 14.
		 */
		public static PatternHeaderParameters fromByteArray(byte[] rawData) {
			if (rawData.length != SIZE) {
				throw new IllegalStateException("not enough data!");
			}

			GX1030InternalTestpatternParameters patternParameters =
					GX1030InternalTestpatternParameters.fromByteArray(
							Arrays.copyOfRange(rawData, 2, rawData.length));
			// position and length are stored as unsigned bytes
			return new PatternHeaderParameters(patternParameters, rawData[0] & 0xFF, rawData[1] & 0xFF);
		}

		public int getIdentifierLength() {
			return this.identifierLength;
		}

		public int getIdentifierPosition() {
			return identifierPosition;
		}

		public GX1030InternalTestpatternParameters getPatternParameters() {
			return patternParameters;
		}

		/**
		 * Position and length are cast to byte, keeping only their low 8 bits, so slot 272 is
		 * stored as 16 and reading adds 256 back to reach 272 again.
		 */
		public byte[] toByteArray() {
			ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(SIZE, (byte) 0);
			byteArrayWrapper.add((byte) getIdentifierPosition());
			byteArrayWrapper.add((byte) getIdentifierLength());
			byteArrayWrapper.add(getPatternParameters().toByteArray());
			return byteArrayWrapper.getArray((byte) 1);
		}

	}

	/**
	 * Six-byte block at offset 0: bytes 0 and 1 hold format version and subversion, byte 3 the
	 * pattern count; bytes 2, 4 and 5 are written as zero and never read.
	 */
	private static class HeaderInfo {

		private static final int SIZE = 6;

		/**
		 * verifyHeader rejects counts above this.
		 */
		private static final int MAX_PATTERN_COUNT = 10;

		private static final byte FORMAT_VERSION = 1;

		private static final byte FORMAT_SUBVERSION = 0;

		private final Word formatDescription;

		private final int patternCount;

		public HeaderInfo(int patternCount) {
			this(new Word(FORMAT_VERSION, FORMAT_SUBVERSION), patternCount);
		}

		/**
		 * Copies the given word into a new Word built from its high and low bytes.
		 */
		public HeaderInfo(Word formatDescription, int patternCount) {
			this.formatDescription =
					new Word(formatDescription.getHighByte(), formatDescription.getLowByte());
			this.patternCount = patternCount;
		}

		/**
		 * Accepts 6 or more bytes; only bytes 0, 1 and 3 are read.
		 */
		public static HeaderInfo fromByteArray(byte[] rawData) {
			if (rawData.length < SIZE) {
				throw new IllegalStateException("not enough data!");
			}
			return new HeaderInfo(new Word(rawData[0], rawData[1]), rawData[3]);
		}

		public Word getFormatDescription() {
			return formatDescription;
		}

		public int getPatternCount() {
			return patternCount;
		}

		public byte[] toByteArray() {
			byte[] rawData = new byte[SIZE];
			rawData[0] = getFormatDescription().getHighByte();
			rawData[1] = getFormatDescription().getLowByte();
			rawData[3] = (byte) getPatternCount();
			return rawData;
		}

		/**
		 * Only the major version is compared, so 1.5 passes while 2.0 fails; each rejection is
		 * logged as a warning and reported as false.
		 */
		public boolean verifyHeader() {
			byte version = getFormatDescription().getHighByte();
			byte subVersion = getFormatDescription().getLowByte();
			if (version > FORMAT_VERSION) {
				LogHelper.warn(this, "unknown format version: %d.%d", version, subVersion);
				return false;
			}

			if (getPatternCount() > MAX_PATTERN_COUNT) {
				LogHelper.warn(this, "pattern count (%d) exceeds the maximum allowed value (%d)",
						getPatternCount(), MAX_PATTERN_COUNT);
				return false;
			}
			return true;
		}
	}

}
