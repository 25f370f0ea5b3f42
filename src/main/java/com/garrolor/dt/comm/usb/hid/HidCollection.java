/*
 * Models one node in a tree of HID collections. Each node holds the usage that opened it, the
 * reports first declared while it was the innermost open collection, and its child collections.
 * The descriptor parser fills all of these through the protected add methods.
 */
package com.garrolor.dt.comm.usb.hid;

import java.util.Collection;
import java.util.LinkedList;

public class HidCollection {

	private final Collection<HidCollection> collections;
	private final ExtendedUsage extendedUsage;
	private final Collection<HidReport> reports;

	protected HidCollection(ExtendedUsage extendedUsage) {
		this.extendedUsage = extendedUsage;
		this.reports = new LinkedList<HidReport>();
		this.collections = new LinkedList<HidCollection>();
	}

	public final ExtendedUsage getExtendedUsage() {
		return extendedUsage;
	}

	/**
	 * Returns the live list itself rather than a copy.
	 */
	public final Collection<HidReport> getReports() {
		return reports;
	}

	public final Collection<HidCollection> getSubCollections() {
		return collections;
	}

	public final int getUsagePage() {
		return extendedUsage.getUsagePage();
	}

	protected final void addCollection(HidCollection collection) {
		collections.add(collection);
	}

	protected final void addReport(HidReport report) {
		reports.add(report);
	}
}
