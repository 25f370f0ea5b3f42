package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.locale.MessageFormat;

/**
 * The EDIDItem enum list all single information items of an EDID base block. Note, that some items
 * consist of more than one raw data field as they are stored split up in different bits over
 * several bytes.
 */

public enum EDIDItem {

	/**
	 * Each constant is (byte offset, byte length) within the 128-byte base block. EDIDCompare
	 * indexes by offset plus length, so every item must end by 0x7F.
	 */
	BLUE_X(0x1F, 1),

	BLUE_Y(0x20, 1),

	/** ONE BYTE. RG: low Bits of REDX, REDY, GREENX, GREENY.
	 * BW: low Bits of BLUEX, BLUEY, WHITEX, WHITEY, each 2 Bit. */
	BW_LOW_BITS(0x1A, 1),

	/**  Sum of all 128 bytes is 0 (mod 256). */
	CHECKSUM(0x7F, 1),

	/**
	 * The four 18-byte descriptors start 18 bytes apart (0x36, 0x48, 0x5A, 0x6C) and together fill
	 * 0x36 to 0x7D.
	 */
	DETAILED_TIMING_DESCR_1(0x36, 18),

	DETAILED_TIMING_DESCR_2(0x48, 18),

	DETAILED_TIMING_DESCR_3(0x5a, 18),

	DETAILED_TIMING_DESCR_4(0x6c, 18),

	DISPLAY_TRANSFER_CHARACTERISTICS(0x17, 1),

	ESTABLISHED_TIMINGS_1(0x23, 1),

	ESTABLISHED_TIMINGS_2(0x24, 1),

	EXTENSION_FLAG(0x7E, 1),

	FEATURE_SUPPORT(0x18, 1),

	GREEN_X(0x1D, 1),

	GREEN_Y(0x1E, 1),

	/** standard fixed header. **/
	HEADER(0x00, 8),

	MANUFACTURERS_TIMINGS(0x25, 1),

	/** Max horizontal image size. **/
	MAX_HORIZONTAL_SIZE(0x15, 1),

	/** Max vertical image size.  **/
	MAX_VERTICAL_SIZE(0x16, 1),

	MODEL_NUMBER(0x0A, 2),

	PRODUCTION_WEEK(0x10, 1),

	PRODUCTION_YEAR(0x11, 1),

	RED_X(0x1B, 1),

	RED_Y(0x1C, 1),

	REVISION(0x13, 1),

	/** second (low bits) part of RED_X, RED_Y, GREEN_X and GREEN_Y. Two-bit (II) sub-fields are covered here,
	 * one for each least significant bit of the CIExy color space values. **/
	RG_LOW_BITS(0x19, 1),

	SERIAL_NUMBER(0x0C, 4),

	STANDARD_TIMING_ID_1(0x26, 2),

	STANDARD_TIMING_ID_2(0x28, 2),

	STANDARD_TIMING_ID_3(0x2a, 2),

	STANDARD_TIMING_ID_4(0x2c, 2),

	STANDARD_TIMING_ID_5(0x2e, 2),

	STANDARD_TIMING_ID_6(0x30, 2),

	STANDARD_TIMING_ID_7(0x32, 2),

	STANDARD_TIMING_ID_8(0x34, 2),

	/** 	 manufacturer-assigned string of 3 upper-case letters, does NOT represent a numeric value. **/
	VENDOR_ID(0x08, 2),

	VERSION(0x12, 1),

	VIDEO_INPUT_DEFINITION(0x14, 1),

	WHITE_X(0x21, 1),

	WHITE_Y(0x22, 1);

	/** The length in bytes of this item. */
	private int length = 0;

	/** The position of this item in the EDID base block. */
	private int position = 0;

	private EDIDItem(int pos, int length) {
		this.position = pos;
		this.length = length;
	}

	public final int getLength() {
		return length;
	}

	/**
	 * Gives the position of the field in the base block.
	 * 
	 * @return the byte offset of this item.
	 */
	public final int getPosition() {
		return position;
	}

	/**
	 * The key is "eDIDItem." plus the constant name, so renaming a constant also requires renaming
	 * its key in the messages bundle.
	 */
	public final String getLabel() {
		return MessageFormat.getMessageFromBundle("messages", "eDIDItem." + this.name());
	}

}
