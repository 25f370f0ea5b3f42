/*
 * Holds one report of a single type and id: its items in declaration order and their summed size,
 * which the parser uses as the offset of the next item added.
 */
package com.garrolor.dt.comm.usb.hid;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class HidReport implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int reportId;
	private final List<HidReportItem> reportItems;
	private int size;
	private final int type;

	/**
	 * type holds the main item tag, which the is...Report methods compare with HidDescriptor's
	 * constants.
	 */
	protected HidReport(int reportId, int type) {
		this.type = type;
		this.reportId = reportId;
		this.reportItems = new LinkedList<HidReportItem>();
	}

	public final Collection<HidReportItem> getItems() {
		return reportItems;
	}

	public final int getReportId() {
		return reportId;
	}

	public final int getReportSize() {
		return size;
	}

	public final boolean isFeatureReport() {
		return type == HidDescriptor.ITEM_FEATURE;
	}

	public final boolean isInputReport() {
		return type == HidDescriptor.ITEM_INPUT;
	}

	public final boolean isOutputReport() {
		return type == HidDescriptor.ITEM_OUTPUT;
	}

	protected final void add(HidReportItem item) {
		reportItems.add(item);
		size += item.getSize();
	}
}
