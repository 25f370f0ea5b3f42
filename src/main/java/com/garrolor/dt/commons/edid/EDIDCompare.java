/*
 * Compares two EDID blocks byte by byte and rolls the results up to items and groups. The
 * constructor makes one CompareData per byte, and byteCompare records whether each byte differs
 * and whether its item may change. The getters read those flags, so byteCompare must run first or
 * everything reports EQUAL.
 */
package com.garrolor.dt.commons.edid;

import java.util.List;

public class EDIDCompare {

	public static final class CompareData {

		private boolean isDifferent;
		private boolean isAllowedToChange;

		private CompareData() {
		}

		/**
		 * A differing byte is CHANGABLE if its item is in the allowed list and DIFFERENT
		 * otherwise. An equal byte is EQUAL whatever its allowed flag says.
		 */
		public final CompareDataType getType() {
			if (isDifferent) {
				if (isAllowedToChange) {
					return CompareDataType.CHANGABLE;
				}
				return CompareDataType.DIFFERENT;
			}
			return CompareDataType.EQUAL;
		}

		public final void setAllowedToChange(boolean allowed) {
			isAllowedToChange = allowed;
		}

		public final void setDifferent(boolean different) {
			isDifferent = different;
		}
	}

	private final CompareData[] data = new CompareData[Constants.EDID_SIZE];

	private final EDIData dataLeft;
	private final EDIData dataRight;

	public EDIDCompare(EDIData dataLeft, EDIData dataRight) {
		for (int index = 0; index < data.length; index++) {
			data[index] = new CompareData();
		}
		this.dataLeft = dataLeft;
		this.dataRight = dataRight;
	}

	public final void byteCompare(List<EDIDItem> itemsAllowedToChange) {
		for (EDIDItem item : EDIDItem.values()) {
			// Bytes covered by no item keep the default false for the allowed flag.
			for (int index = 0; index < item.getLength(); index++) {
				data[item.getPosition() + index].setAllowedToChange(itemsAllowedToChange
						.contains(item));
			}
		}

		// All 128 positions are compared, so both raw arrays need at least that many bytes.
		for (int index = 0; index < data.length; index++) {
			if (dataLeft.getRawData()[index] == dataRight.getRawData()[index]) {
				data[index].setDifferent(false);
			} else {
				data[index].setDifferent(true);
			}
		}
	}

	public final CompareData[] getData() {
		// The clone is shallow: callers get a new array that holds the same CompareData objects.
		return data.clone();
	}

	public final EDIData getLeftData() {
		return dataLeft;
	}

	public final EDIData getRightData() {
		return dataRight;
	}

	/**
	 * Any DIFFERENT item returns DIFFERENT at once; otherwise any CHANGABLE item makes the group
	 * CHANGABLE. For example, items EQUAL, CHANGABLE, EQUAL give CHANGABLE.
	 */
	public final CompareDataType getTypeFromGroup(EDIDItemGroup group) {
		boolean changeable = false;
		for (EDIDItem groupItem : group.getEdidItems()) {
			if (getTypeFromItem(groupItem) == CompareDataType.DIFFERENT) {
				return CompareDataType.DIFFERENT;
			}
			if (getTypeFromItem(groupItem) == CompareDataType.CHANGABLE) {
				changeable = true;
			}
		}
		if (changeable) {
			return CompareDataType.CHANGABLE;
		}
		return CompareDataType.EQUAL;
	}

	public final CompareDataType getTypeFromItem(EDIDItem item) {
		boolean changeable = false;
		for (int i = 0; i < item.getLength(); i++) {
			if (this.getData()[item.getPosition() + i].getType() == CompareDataType.DIFFERENT) {
				return CompareDataType.DIFFERENT;
			}
			if (this.getData()[item.getPosition() + i].getType() == CompareDataType.CHANGABLE) {
				changeable = true;
			}
		}
		if (changeable) {
			return CompareDataType.CHANGABLE;
		}
		return CompareDataType.EQUAL;
	}

	public final boolean isEverythingEqual() {
		for (CompareData entry : data) {
			if (entry.isDifferent) {
				return false;
			}
		}
		return true;
	}
}
