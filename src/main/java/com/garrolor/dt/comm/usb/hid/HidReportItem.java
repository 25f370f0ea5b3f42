/*
 * Describes one field of a report: its offset, size, logical and physical ranges and unit
 * exponent, with linear conversions between logical and physical values. The parser fills a
 * prototype through the protected setters and clones it for each field.
 */
package com.garrolor.dt.comm.usb.hid;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;

import java.io.Serializable;

public class HidReportItem implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private int logicalMaximum;

	private int logicalMinimum;
	private int offset;
	private int physicalMaximun;
	private int physicalMinimum;
	private HidReport report;
	private int size;
	private int unit;
	private int unitExponent;

	protected HidReportItem() {
		super();
	}

	/**
	 * The copy shares the report reference; all other fields are primitives copied by value.
	 */
	@Override
	public HidReportItem clone() {
		try {
			final HidReportItem clone = (HidReportItem) super.clone();
			clone.report = this.report;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public final int getLogicalMaximum() {
		return logicalMaximum;
	}

	public final int getLogicalMinimum() {
		return logicalMinimum;
	}

	public final int getOffset() {
		return offset;
	}

	public final HidReport getReport() {
		return report;
	}

	public final int getSize() {
		return size;
	}

	/**
	 * Maps the logical range linearly onto the physical range and scales the result by ten to the
	 * power of the unit exponent. Example: with logical 0..255, physical 0..100 and exponent 0,
	 * the value 51 gives 20.0.
	 */
	public final double logicalToPhysical(long value) {
		return (physicalMinimum + (double) (value - logicalMinimum)
				* (physicalMaximun - physicalMinimum)
				/ (logicalMaximum - logicalMinimum))
				* Math.pow(10, unitExponent);
	}

	/**
	 * Inverse of logicalToPhysical; the int cast truncates toward zero, so 20.0 in that example
	 * gives 51.
	 */
	public final int physicalToLogical(double value) {
		return (int) ((value * Math.pow(10, -unitExponent) - physicalMinimum)
				* (logicalMaximum - logicalMinimum)
				/ (physicalMaximun - physicalMinimum) + logicalMinimum);
	}

	protected final void setLogicalMaximum(int logicalMaximum) {
		this.logicalMaximum = logicalMaximum;
	}

	protected final void setLogicalMinimum(int logicalMinimum) {
		this.logicalMinimum = logicalMinimum;
	}

	protected final void setOffset(HidReport report, int offset) {
		this.report = report;
		this.offset = offset;
	}

	protected final void setPhysicalMaximum(int physicalMaximum) {
		this.physicalMaximun = physicalMaximum;
	}

	protected final void setPhysicalMinimum(int physicalMinimum) {
		this.physicalMinimum = physicalMinimum;
	}

	protected final void setReportSize(int size) {
		this.size = size;
	}

	protected final void setUnit(int unit) {
		this.unit = unit;
	}

	protected final void setUnitExponent(int unitExponent) {
		this.unitExponent = unitExponent;
	}
}
