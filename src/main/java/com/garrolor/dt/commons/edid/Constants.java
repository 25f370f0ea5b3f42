package com.garrolor.dt.commons.edid;

/**
 * Field widths and limits for the base block. The production year covers one byte's range above
 * 1990 (1990 to 2245). The serial number covers four unsigned bytes, up to 4294967295, which is
 * why it is held in a long.
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * Standard EDID header used in every EDID dataset.
	 */
	public static final String EDID_HEADER = "00 ff ff ff ff ff ff 00";

	/**
	 * EDID standard length is 128 bytes.
	 */
	public static final int EDID_SIZE = 128;

	/**
	 * EDID standard length is 128 bytes, workaround for some Mac OS.
	 */
	public static final int EDID_SIZE_MAC = 256;

	/**
	 * EDID header string with Japanese Half-width Katakana.
	 */
	public static final String EDID_HEADER_CHAR = "\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD"
			+ "\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F"
			+ "\uFFFD\uFF7D\uFF7D\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D"
			+ "\uFFFD\uFF7F\uFF7D\uFFFD\uFF7D\uFF7F\uFFFD\uFF7D\uFF7D";

	/**
	 * The same header bytes as EDID_HEADER, separated by tabs instead of spaces.
	 */
	public static final String EDID_HEADER_TAB = "00\tff\tff\tff\tff\tff\tff\t00";

	/** Length of the EDID Vendor ID. */
	public static final int VENDOR_ID_LENGTH = 3;
	/** The maximum length of the monitor name. */
	public static final int MAX_MONITOR_NAME_LENGTH = 13;
	/** The minimum length of the monitor name. */
	public static final int MIN_MONITOR_NAME_LENGTH = 1;
	/** The minimum length of the EDID model number. */
	public static final int MIN_MODELNUMBER_LENGTH = 1;
	/** The maximum length of the EDID model number. */
	public static final int MAX_MODELNUMBER_LENGTH = 4;
	/** Length of the text in routine information descriptors. */
	public static final int MAX_DESCRIPTOR_TEXT_LENGTH = 13;

	/** The minimum production year of the EDID. */
	public static final int MIN_PRODUCTION_YEAR = 1990;
	/** The maximum production year of the EDID. */
	public static final int MAX_PRODUCTION_YEAR = MIN_PRODUCTION_YEAR + 255;
	/** The minimum production week of the EDID. */
	public static final int MIN_PRODUCTION_WEEK = 1;
	/** The maximum production week of the EDID. */
	public static final int MAX_PRODUCTION_WEEK = 52;

	/* The minimum serial number. */
	public static final long MIN_SERIAL_NUMBER = 0;
	/* The maximum serial number. */
	public static final long MAX_SERIAL_NUMBER = 4294967295L;
	/* Byte length of an hex output. */
	public static final int LINE_LENGTH = 16;
}
