/*
 * Parses a DICOM byte array just far enough to extract descriptive text, image geometry and raw
 * pixel bytes. Tags are found by a byte scan, and the index field is a shared cursor: each
 * successful lookup moves it to the tag found, so the next lookup starts there, while in
 * getEssentialData integer lookups that miss retry from byte 0. The constructor sets the header
 * cap, then the transfer syntax, then the essential data, each using state the step before left.
 * Pixel getters then slice the stored array and throw InvalidDataFormatException on missing
 * geometry or out-of-range offsets.
 */
package com.garrolor.dt.patgen.jai;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;

/**
 * DicomImage reader
 */
public final class DicomImageReader {
	/**
	 * getAnInt ignores tags found at or past this limit once it is capped at the data length, and
	 * getaString ignores those at or past this value itself.
	 */
	public static final int MAX_HEADER_SIZE = 10000;
	
	private enum TransferSyntax {
	    ExplicitBigEndian("1.2.840.10008.1.2.2"),
	    ExplicitLittleEndian("1.2.840.10008.1.2.1"),
	    ImplicitBigEndian("ImplicitBigEndian"),
	    ImplicitLittleEndian("1.2.840.10008.1.2"),
	    JPEGCompression("1.2.840.10008.1.2.4."),
	    RLECompression("1.2.840.10008.1.2.5"),
	    Unknown("Unknown");
		
		private final String uid;
		
		private TransferSyntax(final String uid) {
			this.uid = uid;
		}
		
		/**
		 * Matches the trimmed text exactly against each UID in declaration order, except that
		 * JPEGCompression also matches by prefix, so 1.2.840.10008.1.2.4.50 maps to it; trimming
		 * also strips trailing NUL padding. Anything unmatched, including the " Unknown "
		 * placeholder, gives Unknown.
		 */
		public static TransferSyntax fromUid(final String uidString) {
			for (TransferSyntax syntax : values()) {
				if (syntax.getUid().equals(uidString.trim())
						|| (syntax == JPEGCompression && uidString.trim().startsWith(syntax.getUid()))) {
					return syntax;
				}
			}
			return TransferSyntax.Unknown;
		}
		
		public String getUid() {
			return uid;
		}
	};
	
	private int bitsAllocated = -1;
	private int bitsStored = -1;
	private final byte[] data;
	private final int dataLength;
	private int errorDetector = -1;
	private int height = -1;
	private int highBit = -1;
	private String imageType = "unknown";
	private int index;
	private String institution = "unknown";
	private String manufacturer = "unknown";
	private int maxHeaderSize;
	private String modality = "unknown";
	private int numberOfFrames = 1;
	private String patientBirthdate = "unknown";
	private String patientID = "unknown";
	private String patientName = "unknown";
	private String physician = "unknown";
	private int samplesPerPixel = 1;
	private String sex = "unknown";
	private int signed = -1;
	private int size = -1;
	private String studyDate = "unknown";
	private final TransferSyntax transferSyntax;
	private int width = -1;
	
	/**
	 * The array is kept by reference, not copied. getAnInt needs maxHeaderSize, the syntax lookup
	 * leaves the cursor at its tag, and getEssentialData reads the final transferSyntax field, so
	 * these three calls must stay in this order.
	 */
	public DicomImageReader(final byte[] dicomArray) throws InvalidDataFormatException {
		data = dicomArray;
		dataLength = data.length;
		index = 0;
		
		initHeaderSize();
		transferSyntax = readTransferSyntax();
		getEssentialData();
	}
	
	public int getBitAllocated() {
		return bitsAllocated;
	}
	
	public int getBitStored() {
		return bitsStored;
	}
	
	public int getDataLength() {
		return dataLength;
	}
	
	public int getHeigth() {
		return height;
	}
	
	/**
	 * Frames count back from the end: frame n starts n frame lengths before dataLength. With
	 * 1,000,000 bytes and 512 by 512 pixels at 2 bytes, frame 1 starts at 475712, while frame 0
	 * starts at the very end and fails the range check. Long arithmetic rejects negative or
	 * oversized sizes before the int casts.
	 */
	public byte[] getPixels(final int number) throws InvalidDataFormatException {
		if (number > numberOfFrames) {
			throw new InvalidDataFormatException("Doesn't have such a frame ! ");
		}
		
		if (transferSyntax == TransferSyntax.JPEGCompression) {
			throw new InvalidDataFormatException("DICOM JPEG compression not yet supported ");
		}
		
		final int w = getHeigth();
		if (w == -1) {
			throw new InvalidDataFormatException("Format not recognized");
		}
		final int h = getWidth();
		if (h == -1) {
			throw new InvalidDataFormatException("Format not recognized");
		}
		int ba = getBitAllocated();
		// Rounds bits allocated up to whole bytes: 16 gives 2, and 12 gives (12+8)/8 = 2. A
		// missing -1 leaves remainder -1 and gives 7/8 = 0 bytes, so the slice comes back empty.
		if ((ba % 8) == 0) {
			ba = ba / 8;
		} else {
			ba = (ba + 8) / 8;
		}
		final long frameLength = (long) w * h * ba;
		final long frameOffset = dataLength - (frameLength * number);
		if (frameLength < 0 || frameOffset < 0 || frameOffset + frameLength > dataLength) {
			throw new InvalidDataFormatException("Format not recognized");
		}
		final int fileLength = (int) frameLength;
		final int offset = (int) frameOffset;
		final byte[] pixData = new byte[fileLength];
		System.arraycopy(data, offset, pixData, 0, fileLength);
		
		return pixData;
	}
	
	public byte[] getPixelsByte() throws InvalidDataFormatException {
		if (transferSyntax == TransferSyntax.JPEGCompression) {
			throw new InvalidDataFormatException("DICOM JPEG compression not supported ");
		}

		final int w = getHeigth();
		if (w == -1) {
			throw new InvalidDataFormatException("Format not recognized");
		}

		final int h = getWidth();
		if (h == -1) {
			throw new InvalidDataFormatException("Format not recognized");
		}

		int ba = getBitAllocated();
		if ((ba % 8) == 0) {
			ba = ba / 8;
		} else {
			ba = (ba + 8) / 8;
		}
		
		final long pixelLength = (long) w * h * ba;
		// Unlike getPixels, the start comes from a scan from byte 0 for the (0x7FE0, 0x0010) tag.
		// Pixel bytes begin 8 bytes past it, or 12 bytes for the two explicit syntaxes, so a tag
		// at 1000 in an explicit little-endian file starts copying at 1012.
		int offset = (lookForMessagePosition(0x7FE0, 0x0010)) + 8;
		
		if (transferSyntax.equals(TransferSyntax.ExplicitLittleEndian) || (transferSyntax.equals(TransferSyntax.ExplicitBigEndian))) {
			offset = offset + 4;
		}
		
		if (pixelLength < 0 || offset < 0 || offset + pixelLength > dataLength) {
			throw new InvalidDataFormatException("Format not recognized");
		}
		final int fileLength = (int) pixelLength;
		final byte[] pixData = new byte[fileLength];
		System.arraycopy(data, offset, pixData, 0, fileLength);

		return pixData;
	}
	
	/**
	 * Widens the byte slice to one unsigned int per pixel. The length check up front keeps the
	 * loops in range: width times height pixels need twice that many bytes when highBit is 8 or
	 * more.
	 */
	public int[] getPixelsInt() throws InvalidDataFormatException {
		final byte[] pixData = getPixelsByte();
		final long pixelCount = (long) width * height;
		if (pixelCount < 0 || pixelCount * (highBit >= 8 ? 2 : 1) > pixData.length) {
			throw new InvalidDataFormatException("Format not recognized");
		}
		final int[] pixels = new int[(int) pixelCount];

		try {
			// A high bit of 8 or more reads two bytes per pixel, low byte first; anything lower, -1
			// included, reads one byte per pixel.
			if (highBit >= 8) {
				for (int i = 0; i < pixels.length; i++) {
					// Low byte first: 0x34 then 0x12 give 0x1234, or 4660; the masks stop negative
					// bytes from sign-extending.
					pixels[i] = ((pixData[(2 * i) + 1] & 0xff) << 8) | (pixData[2 * i] & 0xff);
				}
			} else if (highBit <= 7) {
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = pixData[i] & 0xff;
				}
			}
		} catch(final ArrayIndexOutOfBoundsException e) {
			throw new InvalidDataFormatException(e);
		}
		
		return pixels;
	}
	
	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}
	
	public int getWidth() {
		return width;
	}
	
	@Override
	public String toString() {
		return String.format("DicomImageReader[ImageType=%s, studyDate=%s, modality=%s, manufacturer=%s, Institution=%s, "
				+ "physician=%s, patientName=%s, patientID=%s, patientBirthdate=%s, sex=%s, height=%s, width=%s, "
				+ "bitsAllocated=%s, bitsStored=%s, highBit=%s, signed=%s]",
			imageType, studyDate, modality, manufacturer, institution, physician, patientName, patientID,
			patientBirthdate, sex, height, width, bitsAllocated, bitsStored, highBit, signed); 
	}
	
	private int getAnInt(final int groupElement, final int dataElement) {
		return getAnInt(groupElement, dataElement, 0);
	}
	
	/**
	 * A tag found inside maxHeaderSize moves the cursor there, and the 4 bytes after the tag are
	 * read as a length. A length of 2 selects a 16-bit value, 4 selects a 32-bit value, and
	 * anything else selects a 16-bit value kept only below 6000. For example, 02 00 00 00 followed
	 * by 00 02 yields 512, and a miss yields -1.
	 */
	private int getAnInt(final int groupElement, final int dataElement, final int startIndex) {
		final int pos = lookForMessagePosition(groupElement, dataElement, startIndex);
		if (pos < maxHeaderSize && pos !=-1) {
			index = pos;
			if (readMessageLength(pos + 4) == 2) {
				return readInt16(pos + 8);
			} else if (readMessageLength(pos + 4) == 4) {
				return readMessageLength(pos + 8);
			} else {
				final int h = readInt16(pos + 8);
				if (h < 6000)
					return h;
				else return -1;
			}
		}
		return -1;
	}
	
	private String getaString(final int groupElement, final int dataElement) {
		return getaString(groupElement, dataElement, 0);
	}
	
	/**
	 * The 4-byte length is retried as the 16-bit value at pos + 6 when it exceeds 256. Negative
	 * lengths and lengths over 64 become 64, and a length past the array end is shortened. Each
	 * byte is cast straight to char with no charset, so bytes above 0x7F become chars from U+FF80.
	 * A miss returns " Unknown " and leaves the cursor where it was.
	 */
	private String getaString(final int groupElement, final int dataElement, final int startIndex) {
		final int pos = lookForMessagePosition(groupElement, dataElement, startIndex);
		if (pos < MAX_HEADER_SIZE && pos !=-1) {
			int length = readMessageLength(pos + 4);
			if (length > 256) {
				length = readInt16(pos + 6);
			}
			if ((length > 64) || (length < 0)) {
				length = 64;
			}
			if (length > dataLength-pos-8) {
				length = dataLength - pos - 9;
			}
			index = pos;
			int p = pos + 8;
			final char[] patName = new char[length];
			for (int i=0; i < length; i++) {
				patName[i] = (char)data[p++];
			}
			return new String(patName);
		} else {
			return " Unknown ";
		}
	}
	
	/**
	 * Each lookup starts at the cursor left by the previous hit, so a string tag lying before an
	 * earlier hit is not found and gets the placeholder. An integer lookup that misses resets the
	 * cursor and searches again from byte 0.
	 */
	private void getEssentialData() {
		imageType = getaString(0x8,0x8, index);
		studyDate = getaString(0x8,0x20, index);
		modality = getaString(0x8,0x60, index);
		manufacturer = getaString(0x8,0x70, index);
		institution = getaString(0x8,0x80, index);
		physician = getaString(0x8,0x90, index);
		patientName = getaString(0x10,0x10, index);
		patientID = getaString(0x10,0x20, index);
		patientBirthdate = getaString(0x10,0x30, index);
		sex = getaString(0x10,0x40, index);
		height = getAnInt(0x28,0x10, index);
		if (height == -1) {
			index = 0;
			height = getAnInt(0x28,0x10);
		}
		
		width = getAnInt(0x28,0x11, index);
		if (width == -1) {
			index = 0;
			width = getAnInt(0x28,0x11);
		}
		
		bitsAllocated = getAnInt(0x28,0x100, index);
		if (bitsAllocated == -1) {
			index = 0;
			bitsAllocated = getAnInt(0x28,0x100);
		}
		
		bitsStored = getAnInt(0x28,0x101, index);
		if (bitsStored == -1) {
			index = 0;
			bitsStored = getAnInt(0x28,0x101);
		}
		
		highBit = getAnInt(0x28,0x102, index);
		if (highBit == -1) {
			index = 0;
			highBit = getAnInt(0x28,0x102);
		}
		
		signed = getAnInt(0x28,0x103, index);
		if (signed == -1) {
			index = 0;
			signed = getAnInt(0x28,0x103);
		}
		// On this first pass samplesPerPixel is still its initial 1, so tSize is one frame's
		// bytes. For example, 512 by 512 at 16 bits gives 524288; with the (0x7FE0, 0x0010) tag at
		// 1000 the expected length is 525296, which errorDetector subtracts from the real length.
		int pos, headerSize;
		pos = lookForMessagePosition(0x7FE0, 0x0010, index);
		if (pos != -1) {
			size = readMessageLength(pos + 4);
		}
		headerSize = pos;
		int tSize = samplesPerPixel * width * height * bitsAllocated / 8;
		int figuredSize = headerSize + 8 + tSize;
		errorDetector = dataLength - figuredSize;
		
		// A leftover of exactly 4 makes the code re-read the length 8 bytes past the tag and
		// compare that with the whole data length.
		if (errorDetector == 4) {
			size = readMessageLength(pos + 8);
			errorDetector = dataLength - size;
		}
		
		// Any other mismatch re-reads samples per pixel from byte 0 and turns values outside 0 to
		// 3, a missing -1 included, into 1. It also reads the frame count, where an unparsable
		// placeholder gives 1.
		if (errorDetector != 0) {
			samplesPerPixel = getAnInt(0x28,0x2);
			if (samplesPerPixel < 0 || samplesPerPixel > 3) {
				samplesPerPixel = 1;
			}
			
			try {
				numberOfFrames = Integer.parseInt(getaString(0x28,0x8).trim());
			} catch (final NumberFormatException nFE) {
				numberOfFrames = 1;
			}
			// For example, 3 frames of 3-sample 512 by 512 pixels at 8 bits turn 262144 into
			// 2359296; this result only reaches the debug log.
			tSize = numberOfFrames * tSize * samplesPerPixel;
			figuredSize = (headerSize + 8 + tSize);
			errorDetector = (dataLength - figuredSize);
			
			if (transferSyntax == TransferSyntax.JPEGCompression || transferSyntax == TransferSyntax.RLECompression) {
				LogHelper.warn(this, transferSyntax.name(), " can't read that file");
			}
			
			LogHelper.debug(this, "2 Byte difference , error detector: " + errorDetector 
									+ "\n Frame per file  " + numberOfFrames 
									+ "\n samplesPerPixel " + samplesPerPixel);
		}
	}
	
	private void initHeaderSize() {
		maxHeaderSize = MAX_HEADER_SIZE;
		if (maxHeaderSize > dataLength) {
			maxHeaderSize = dataLength;
		}
	}
	
	private int lookForMessagePosition(final int groupElement, final int dataElement) {
		return lookForMessagePosition(groupElement, dataElement, 0);
	}
	
	/**
	 * Matches the tag's bytes in little-endian order, group first, so (0x28, 0x10) matches 28 00
	 * 10 00 at any position, aligned or not. The first hit at or after startIndex wins, and
	 * stopping three bytes short of the end keeps data[i + 3] in range.
	 */
	private int lookForMessagePosition(final int groupElement, final int dataElement, final int startIndex) {
		final int lenMax = data.length - 3;
		final byte testByte1 = (byte)(groupElement & 0xff);
		final byte testByte2 = (byte)((groupElement & 0xff00)>>8);
		final byte testByte3 = (byte)(dataElement & 0xff);
		final byte testByte4 = (byte)((dataElement & 0xff00)>>8);
		byte b1, b2, b3, b4;

		for (int i = startIndex; i < lenMax; i++) {
			b1 = data[i];
			b2 = data[i + 1];
			b3 = data[i + 2];
			b4 = data[i + 3];
			if (b1 == testByte1 && b2 == testByte2 && b3 == testByte3 && b4 == testByte4) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Unsigned little-endian 16-bit read: 00 02 gives 512, so results span 0 to 65535.
	 */
	private int readInt16(final int position) {
		final int b1 = data[position + 1] & 0xff;
		final int b0 = data[position] & 0xff;
		int anInt = (b1 << 8) | (b0);
		
		if (anInt < -1) {
			anInt = data[position] * 256 & 255 + data[position + 1] & 0xff;
		}
		
		return anInt;
	}
	
	/**
	 * Little-endian 32-bit read: 10 00 00 00 gives 16, and a top byte of 0x80 or more gives a
	 * negative int.
	 */
	private int readMessageLength(final int position) {
		final int b0 = data[position] & 0xff;
		final int b1 = data[position + 1] & 0xff;
		final int b2 = data[position + 2] & 0xff;
		final int b3 = data[position + 3] & 0xff;
		return ((b3 << 24) | (b2 << 16) | (b1 << 8) | (b0));
	}
	
	/**
	 * The cursor is 0 here, so a hit leaves it at the syntax tag for getEssentialData. When no UID
	 * matches, data whose first four bytes equal the checked values is rejected. Otherwise a first
	 * byte smaller than the second, compared as signed bytes, selects ImplicitBigEndian, and
	 * anything else stays Unknown.
	 */
	private TransferSyntax readTransferSyntax() throws InvalidDataFormatException {
		final String transferSyntaxUid = getaString(2,16, index);
		LogHelper.debug(this, "transferSyntaxUid = ", transferSyntaxUid);
		
		TransferSyntax representation = TransferSyntax.fromUid(transferSyntaxUid);
		if (representation.equals(TransferSyntax.Unknown)) {
			if (data[0] == 68 && data[1] == 73 && data[2] == 67 && data[3] == 77) {
				throw new InvalidDataFormatException("Can't read syntaxUID");
			} else if (data[0] < data[1]) {
				representation = TransferSyntax.ImplicitBigEndian;
			}
		}
		
		LogHelper.debug(this, "ValueRepresentation = ", representation);
		return representation;
	}
}
