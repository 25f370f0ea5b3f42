/*
 * Groups EDID items into the sections of a base block, each listing its items in a fixed order and
 * deriving its total length and start from them.
 */
package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.locale.MessageFormat;

public enum EDIDItemGroup {

	HEADER_INFO(EDIDItem.HEADER),

	PRODUCT_IDENTIFICATION(EDIDItem.VENDOR_ID, EDIDItem.MODEL_NUMBER, EDIDItem.SERIAL_NUMBER,
			EDIDItem.PRODUCTION_WEEK, EDIDItem.PRODUCTION_YEAR),

	EDID_STRUCTURE(EDIDItem.VERSION, EDIDItem.REVISION),

	BASIC_DISPLAY_PARAMETERS(EDIDItem.VIDEO_INPUT_DEFINITION, EDIDItem.MAX_HORIZONTAL_SIZE,
			EDIDItem.MAX_VERTICAL_SIZE, EDIDItem.DISPLAY_TRANSFER_CHARACTERISTICS,
			EDIDItem.FEATURE_SUPPORT),

	COLOR_CHARACTERISTICS(EDIDItem.RG_LOW_BITS, EDIDItem.BW_LOW_BITS, EDIDItem.RED_X,
			EDIDItem.RED_Y, EDIDItem.GREEN_X, EDIDItem.GREEN_Y, EDIDItem.BLUE_X, EDIDItem.BLUE_Y,
			EDIDItem.WHITE_X, EDIDItem.WHITE_Y),

	ESTABLISHED_TIMINGS(EDIDItem.ESTABLISHED_TIMINGS_1, EDIDItem.ESTABLISHED_TIMINGS_2,
			EDIDItem.MANUFACTURERS_TIMINGS),

	STANDARD_TIMING_IDENTIFICATION(EDIDItem.STANDARD_TIMING_ID_1, EDIDItem.STANDARD_TIMING_ID_2,
			EDIDItem.STANDARD_TIMING_ID_3, EDIDItem.STANDARD_TIMING_ID_4,
			EDIDItem.STANDARD_TIMING_ID_5, EDIDItem.STANDARD_TIMING_ID_6,
			EDIDItem.STANDARD_TIMING_ID_7, EDIDItem.STANDARD_TIMING_ID_8),

	DETAILED_TIMING_DESCRIPTION(EDIDItem.DETAILED_TIMING_DESCR_1,
			EDIDItem.DETAILED_TIMING_DESCR_2, EDIDItem.DETAILED_TIMING_DESCR_3,
			EDIDItem.DETAILED_TIMING_DESCR_4),

	EDID_INFORMATION(EDIDItem.EXTENSION_FLAG, EDIDItem.CHECKSUM);

	private EDIDItem[] edidItems;

	private EDIDItemGroup(EDIDItem... compareItems) {
		this.edidItems = compareItems;
	}

	public EDIDItem[] getEdidItems() {
		// Returns a copy so callers cannot reorder the group's own array; the items themselves are
		// shared enum constants.
		return edidItems.clone();
	}

	/**
	 * Adds up the byte lengths of all items. For example, DETAILED_TIMING_DESCRIPTION has four
	 * items of 18 bytes, giving 72.
	 */
	public int getLength() {
		int length = 0;
		for (EDIDItem item : edidItems) {
			length += item.getLength();
		}
		return length;
	}

	/**
	 * Takes the position of the first listed item, so the order in the constructor call decides
	 * the result. For COLOR_CHARACTERISTICS it is RG_LOW_BITS at 0x19.
	 */
	public int getPosition() {
		return edidItems[0].getPosition();
	}

	public final String getLabel() {
		return MessageFormat.getMessageFromBundle("messages", "eDIDItemGroup." + this.name());
	}
}
