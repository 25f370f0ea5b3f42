/*
 * Reads and writes the product identification fields of the EDID bytes held by the base class:
 * vendor ID, model number, serial number, production week and production year. Getters decode raw
 * bytes into strings or ints, and the StringLines variants wrap each value in a one-element array.
 * Setters check their input, throw WrongInputException on bad values and write the encoded bytes
 * through setRawDataByIndex. The serial number prefers text from a display descriptor tagged 0xFF
 * and falls back to the four-byte binary field.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.UnsupportedEncodingException;

import org.hibernate.validator.Pattern;
import org.hibernate.validator.Range;

/**
 * ProductIdentification for EDID
 * <p>
 * 
 */
public class ProductIdentification extends AbstractEDIDComponent {
	/**
	 * These messages serve both the validator annotations on the getters and the exceptions thrown
	 * by the setters.
	 */
	private static final String		MODEL_NUMBER_ERROR_MESSAGE				= "Illegal Product ID!";				// NO
																													// I18N
	private static final String		PRODUCTION_WEEK_ERROR_MESSAGE			= "Illegal week! Must be between 1 and 52.";			// NO
																													// I18N
	private static final String		PRODUCTION_YEAR_ERROR_MESSAGE			= "Illegal Year! Must be between 1990 and 2245.";		// NO
																													// I18N
	private static final String		SERIAL_NUMBER_ERROR_MESSAGE				=
																					"Illegal serial number. Must be an integer value!";	// NO
																													// I18N
	private static final String		VENDOR_ID_ERROR_MESSAGE					=
																					"Illegal Vendor ID! Can be only letters and length must be 3.";		// NO
																																						// I18N

	public ProductIdentification(EDIData edid) {
		super(edid);
	}

	@Pattern(regex = "[0-9;A-F;a-f]{1,4}", message = ProductIdentification.MODEL_NUMBER_ERROR_MESSAGE)
	public final String getModelNumber() {
		// The model number is stored low byte first, so the byte at position + 1 gives the first
		// two hex digits; for example, 0x34 at the position and 0x12 after it give "1234", in
		// lowercase hex.
		String upper = Integer.toHexString(getEdid().getRawData()[EDIDItem.MODEL_NUMBER.getPosition() + 1] & 0xff);
		if (upper.length() == 1) {
			upper = "0" + upper;
		}
		String lower = Integer.toHexString(getEdid().getRawData()[EDIDItem.MODEL_NUMBER.getPosition()] & 0xff);
		if (lower.length() == 1) {
			lower = "0" + lower;
		}
		final String modelNumber = upper + lower;

		return modelNumber;
	}

	public final String[] getModelNumberStringLines() {
		return new String[] { getModelNumber() };
	}

	@Range(min = 1, max = 52, message = ProductIdentification.PRODUCTION_WEEK_ERROR_MESSAGE)
	public final int getProductionWeek() {
		// Returns the unsigned byte 0..255 with no check; only the annotation declares 1..52.
		return getEdid().getRawData()[EDIDItem.PRODUCTION_WEEK.getPosition()] & 0xff;
	}

	public final String[] getProductionWeekStringLines() {
		return new String[] { getProductionWeek() + "" };
	}

	@Range(min = 1990, max = 2245, message = ProductIdentification.PRODUCTION_YEAR_ERROR_MESSAGE)
	public final int getProductionYear() {
		// The year is stored as an offset from 1990, so a byte of 30 reads as 2020 and 255 as
		// 2245.
		return (getEdid().getRawData()[EDIDItem.PRODUCTION_YEAR.getPosition()] & 0xff) + 1990;
	}

	public final String[] getProductionYearStringLines() {
		return new String[] { getProductionYear() + "" };
	}

	@Range(min = 0, max = 4294967295L, message = ProductIdentification.SERIAL_NUMBER_ERROR_MESSAGE)
	public final String getSerialNumber() {
		final byte[] rawData = getEdid().getRawData();
		// The descriptor text wins; the binary field is only read when no descriptor serial was
		// found.
		String serialNumber = getSerialNumberFromDisplayDescriptor(rawData);
		if (serialNumber.isEmpty()) {
			final int b3 = rawData[EDIDItem.SERIAL_NUMBER.getPosition() + 3] & 0xff;
			final int b2 = rawData[EDIDItem.SERIAL_NUMBER.getPosition() + 2] & 0xff;
			final int b1 = rawData[EDIDItem.SERIAL_NUMBER.getPosition() + 1] & 0xff;
			final int b0 = rawData[EDIDItem.SERIAL_NUMBER.getPosition() + 0] & 0xff;
			// A field of all 0x01 or all 0x00 bytes counts as no serial number and yields "".
			if (b3 == 1 && b2 == 1 && b1 == 1 && b0 == 1) {
				return "";
			}
			
			if (b3 == 0 && b2 == 0 && b1 == 0 && b0 == 0) {
				return "";
			}

			// b3 is widened to long so that a top byte of 0x80 or more does not make the value
			// negative; bytes 0x00,0x01,0x00,0x00 from the position upward give 256, formatted as
			// "00000256".
			final long value = ((long) b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
			serialNumber = String.format("%1$08d", value);
		}

		return serialNumber;
	}

	/**
	 * get the serial number from the Display Descriptor
	 * 
	 * @param rawData
	 * @return
	 */
	public String getSerialNumberFromDisplayDescriptor(byte[] rawData) {
		// Stays "" when no descriptor carries the 0xFF tag; descriptors are searched in the order
		// 2, 1, 3, 4, and the first match ends the search.
		String serialNum = "";

		final EDIDItem[] descriptorList = { EDIDItem.DETAILED_TIMING_DESCR_2, EDIDItem.DETAILED_TIMING_DESCR_1,
				EDIDItem.DETAILED_TIMING_DESCR_3, EDIDItem.DETAILED_TIMING_DESCR_4 };

		for (final EDIDItem edidDescriptor : descriptorList) {
			try {
				// The tag byte sits at offset 3 of the descriptor, and the serial text starts at
				// offset 5.
				final byte tag = rawData[edidDescriptor.getPosition() + 3];
				if (tag == (byte) 0xFF) {

					// The length is the index of the first 0x0A byte, so the terminator is not
					// copied; for text "AB12" followed by 0x0A the length is 4, and without a
					// terminator 13 bytes are taken.
					int serialLength = 13;
					// get the length of the serial number by checking at which
					// position from the start there is a line break
					for (int index = 0; index < edidDescriptor.getLength(); index++) {
						if (rawData[edidDescriptor.getPosition() + 5 + index] == 0x0A) {
							serialLength = index;
							break;
						}
					}

					final byte[] serial = new byte[serialLength];
					System.arraycopy(rawData, edidDescriptor.getPosition() + 5, serial, 0, serialLength);
					try {
						serialNum = new String(serial, "UTF-8");
					} catch (final UnsupportedEncodingException e) {
						System.err.println("Error while creating serial number string from EDID."); //$NON-NLS-1$
					}
					break;
				}
			} catch (final Exception e) {
				// An exception in one descriptor is printed, and the search goes on with the next
				// one.
				System.err.println(e);
			}
		}

		return serialNum;
	}

	/**
	 * Converts an ASCII hex digit to its value 0..15, so 'c' and 'C' both give 12; any other byte
	 * gives -1.
	 */
	public byte toHexByte(byte data) {
		byte bReturnData = -1;

		if (data >= '0' && data <= '9') {
			// 0 ~ 9
			bReturnData = (byte) (data - '0');
		}
		else if (data >= 'a' && data <= 'f') {
			// a ~ f
			bReturnData = (byte) (data - 'a' + 10);
		}
		else if (data >= 'A' && data <= 'F') {
			// A ~ F
			bReturnData = (byte) (data - 'A' + 10);
		}

		return bReturnData;
	}

	public final String[] getSerialNumberStringLines() {
		return new String[] { getSerialNumber() + "" };
	}

	@Pattern(regex = "[A-Z;a-z]{3}", message = ProductIdentification.VENDOR_ID_ERROR_MESSAGE)
	public final String getVendorID() {
		final char[] vNameArr = new char[3];
		final short vName = getVendorIdNumber();
		// take five bits per character, add 64 to get the character of the vendorID
		vNameArr[0] = (char) (((vName >> 10) & 0x1F) + 64);
		vNameArr[1] = (char) (((vName >> 5) & 0x1F) + 64);
		vNameArr[2] = (char) (((vName >> 0) & 0x1F) + 64);
		final String vendorId = String.valueOf(vNameArr);
		return vendorId;
	}

	public final short getVendorIdNumber() {
		// The first vendor byte is the high byte and the second is the low byte.
		return (short) ((getEdid().getRawData()[EDIDItem.VENDOR_ID.getPosition()] & 0xff) << 8 | getEdid()
				.getRawData()[EDIDItem.VENDOR_ID.getPosition() + 1] & 0xff);
	}

	public final String[] getVendorIDStringLines() {
		return new String[] { getVendorID() };
	}

	public final void setModelNumber(String modelNo) throws WrongInputException {
		// Non-hex text makes Integer.valueOf throw NumberFormatException, which is mapped to the
		// same WrongInputException below.
		if (modelNo == null || modelNo.equals("")) {
			throw new WrongInputException(ProductIdentification.MODEL_NUMBER_ERROR_MESSAGE);
		}
		try {
			writeModelNumber(Integer.valueOf(modelNo, 16));
		} catch (final NumberFormatException e) {
			throw new WrongInputException(ProductIdentification.MODEL_NUMBER_ERROR_MESSAGE);
		}
	}

	public final void setProductionWeek(int week) throws WrongInputException {
		try {
			// Out-of-range weeks raise NumberFormatException only so that the catch turns them
			// into WrongInputException.
			if (week < 1 || week > 52)
				throw new NumberFormatException();
			getEdid().setRawDataByIndex(EDIDItem.PRODUCTION_WEEK.getPosition(), (byte) week);
		} catch (final NumberFormatException e) {
			throw new WrongInputException(ProductIdentification.PRODUCTION_WEEK_ERROR_MESSAGE);
		}
	}

	public final void setProductionYear(int year) throws WrongInputException {
		try {
			if (year < 1990 || year > 2245)
				throw new NumberFormatException();
			// The year is stored as year - 1990; 2245 becomes 255, which casts to byte -1 and
			// reads back as 255 through the & 0xff in the getter.
			getEdid().setRawDataByIndex(EDIDItem.PRODUCTION_YEAR.getPosition(), (byte) (year - 1990));
		} catch (final NumberFormatException e) {
			throw new WrongInputException(ProductIdentification.PRODUCTION_YEAR_ERROR_MESSAGE);
		}
	}

	public final void setSerialNumber(long serial) throws WrongInputException {
		// Only 0..0x0FFFFFFF (268435455) is accepted here.
		if (serial < 0 || serial > 0x0FFFFFFF) {
			throw new WrongInputException(ProductIdentification.SERIAL_NUMBER_ERROR_MESSAGE);
		}

		// Written little-endian, matching getSerialNumber; 0x01020304 is stored as 04, 03, 02, 01
		// from the position upward.
		getEdid().setRawDataByIndex(EDIDItem.SERIAL_NUMBER.getPosition() + 3, (byte) ((serial & 0xFF000000) >> 24));
		getEdid().setRawDataByIndex(EDIDItem.SERIAL_NUMBER.getPosition() + 2, (byte) ((serial & 0xFF0000) >> 16));
		getEdid().setRawDataByIndex(EDIDItem.SERIAL_NUMBER.getPosition() + 1, (byte) ((serial & 0xFF00) >> 8));
		getEdid().setRawDataByIndex(EDIDItem.SERIAL_NUMBER.getPosition(), (byte) (serial & 0xFF));
	}

	public final void setVendorID(String vendorId) throws WrongInputException {
		Verify.notNull("vendorId", vendorId, WrongInputException.class); //$NON-NLS-1$

		// length must be 3 and only letters
		if (vendorId.length() != 3 || !vendorId.matches("[A-Z;a-z]{3}")) {
			throw new WrongInputException(ProductIdentification.VENDOR_ID_ERROR_MESSAGE);
		}

		final byte[] vNameArr = new byte[3];
		// Subtracting 64 maps 'A' to 1; a lowercase 'a' gives 33, and the five-bit mask below
		// turns it into 1, so lowercase letters encode like uppercase ones.
		vNameArr[0] = (byte) (vendorId.charAt(0) - 64);
		vNameArr[1] = (byte) (vendorId.charAt(1) - 64);
		vNameArr[2] = (byte) (vendorId.charAt(2) - 64);
		// mask each character to five bits and pack them into one 16 bit
		// value, the first character in the highest bits
		final short vName = (short) ((vNameArr[0] & 0x1F) << 5 << 5 | (vNameArr[1] & 0x1F) << 5 | (vNameArr[2] & 0x1F));
		// split the high and low byte and write both values into the rawdata
		getEdid().setRawDataByIndex(EDIDItem.VENDOR_ID.getPosition(), (byte) ((vName & 0xFF00) >> 8));
		// The high byte goes first and the low byte second, mirroring getVendorIdNumber.
		getEdid().setRawDataByIndex(EDIDItem.VENDOR_ID.getPosition() + 1, (byte) (vName & 0x00FF));
	}

	@Override
	public final String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		// Prints every item of the product identification group, with its text as rendered by
		// EDIData, one per line.
		for (final EDIDItem item : EDIDItemGroup.PRODUCT_IDENTIFICATION.getEdidItems()) {
			stringBuilder.append(item.toString() + ": " + getEdid().getStringFromEDIDItem(item) + "\n");
		}

		return stringBuilder.toString();
	}

	public final void writeModelNumber(int modelNo) throws WrongInputException {
		String upperString;
		String lowerString;
		int upper = 0;
		int lower = 0;

		try {
			// range check
			if (modelNo < 0 || modelNo >= 65535) {
				// Accepts 0 to 65534; the negative values that Integer.valueOf returns for a
				// signed input such as "-1" also end here.
				throw new NumberFormatException();
			}

			String modelNoHex = Integer.toHexString(modelNo);
			// Pads the hex string to four digits; for example, 0x1A3 gives "1a3" and then "01a3".
			switch (modelNoHex.length()) {
			case 1:
				modelNoHex = "000" + modelNoHex;
				break;
			case 2:
				modelNoHex = "00" + modelNoHex;
				break;
			case 3:
				modelNoHex = '0' + modelNoHex;
				break;
			case 4:
				break;

			default:
				throw new NumberFormatException();
			}

			// divide into upper byte and lower byte
			upperString = modelNoHex.substring(0, 2);
			lowerString = modelNoHex.substring(2, 4);

			// parse String to Integers (radix = 16)
			upper = Integer.valueOf(upperString, 16);
			// "01a3" splits into upper 0x01 and lower 0xA3.
			lower = Integer.valueOf(lowerString, 16);

			// we have to cast the integer to a byte,
			// to have a 1byte value fits into the byte array
			getEdid().setRawDataByIndex(EDIDItem.MODEL_NUMBER.getPosition() + 1, (byte) upper);
			// The low byte goes to the position and the high byte to position + 1, the same order
			// getModelNumber reads.
			getEdid().setRawDataByIndex(EDIDItem.MODEL_NUMBER.getPosition(), (byte) lower);

		} catch (final NumberFormatException e) {
			throw new WrongInputException(ProductIdentification.MODEL_NUMBER_ERROR_MESSAGE);
		}

	}

}
