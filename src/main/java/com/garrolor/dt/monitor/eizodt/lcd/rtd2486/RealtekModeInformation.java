/*
 * Holds one snapshot of a display mode's timing values decoded from a byte array, with read-only
 * getters and a multi-line text form. of() walks the array in big-endian order through a
 * FixedSizeArchiveReader, taking two single bytes and then eleven words in a fixed sequence, and
 * hands them to the package-private constructor, so code outside the package obtains instances
 * only through of(). As a StringConverter it turns an instance into that same text form via
 * toString().
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.FixedSizeArchiveReader;
import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;

import java.io.IOException;
import java.nio.ByteOrder;

public class RealtekModeInformation implements StringConverter<RealtekModeInformation> {

	private final int iHCount;

	private final int iHFreq;

	private final int iHStartPos;

	private final int iHSyncPulseCount;

	private final int iHTotal;

	private final int iHWidth;

	private final int iVFreq;

	private final int iVHeight;

	private final int iVStartPos;

	private final int iVSyncPulseCount;

	private final int iVTotal;

	private final int modeCurr;

	private final int polarity;

	/**
	 * Stores the thirteen values unchanged; the parameter order differs from the field declaration
	 * order, so callers must follow this signature, not the field list.
	 */
	RealtekModeInformation(
		final int modeCurr,
		final int polarity,
		final int iHFreq,
		final int iVFreq,
		final int iHTotal,
		final int iVTotal,
		final int iHWidth,
		final int iVHeight,
		final int iHStartPos,
		final int iVStartPos,
		final int iHCount,
		final int iHSyncPulseCount,
		final int iVSyncPulseCount
	) {
		this.modeCurr = modeCurr;
		this.polarity = polarity;
		this.iHFreq = iHFreq;
		this.iVFreq = iVFreq;
		this.iHTotal = iHTotal;
		this.iVTotal = iVTotal;
		this.iHWidth = iHWidth;
		this.iVHeight = iVHeight;
		this.iHStartPos = iHStartPos;
		this.iVStartPos = iVStartPos;
		this.iHCount = iHCount;
		this.iHSyncPulseCount = iHSyncPulseCount;
		this.iVSyncPulseCount = iVSyncPulseCount;
	}

	/**
	 * Reads sequentially, so each value's position in the array is fixed by the order of the read
	 * calls below; moving or inserting a read shifts every later field. Any IOException or
	 * ExtractException from the reader propagates to the caller.
	 */
	public static final RealtekModeInformation of(final byte[] data) throws IOException, ExtractException {
		final int modeCurr;
		final int polarity;
		final int iHFreq;
		final int iVFreq;
		final int iHStartPos;
		final int iVStartPos;
		final int iHCount;
		final int iHSyncPulseCount;

		final FixedSizeArchiveReader reader = new FixedSizeArchiveReader(
			data,
			ByteOrder.BIG_ENDIAN,
			0,
			1
		);
		// Java bytes are signed, so masking with 0xFF yields 0 to 255; a raw byte 0xC8 becomes 200
		// rather than -56.
		modeCurr = reader.readByte() & 0xFF;
		polarity = reader.readByte() & 0xFF;
		iHFreq = reader.readWord();
		iVFreq = reader.readWord();

		final int iHTotal = reader.readWord();
		final int iVtotal = reader.readWord();
		final int iHWidth = reader.readWord();
		// The word read after the width is the one passed to the constructor as the vertical
		// height.
		final int iHHeight = reader.readWord();

		iHStartPos = reader.readWord();
		iVStartPos = reader.readWord();
		iHCount = reader.readWord();
		iHSyncPulseCount = reader.readWord();

		final int iVSyncPulseCount = reader.readWord();

		return new RealtekModeInformation(
			modeCurr,
			polarity,
			iHFreq,
			iVFreq,
			iHTotal,
			iVtotal,
			iHWidth,
			iHHeight,
			iHStartPos,
			iVStartPos,
			iHCount,
			iHSyncPulseCount,
			iVSyncPulseCount
		);
	}

	public final int getiHCount() {
		return this.iHCount;
	}

	public final int getiHFreq() {
		return this.iHFreq;
	}

	public final int getiHStartPos() {
		return this.iHStartPos;
	}

	public final int getiHSyncPulseCount() {
		return this.iHSyncPulseCount;
	}

	public final int getiHTotal() {
		return this.iHTotal;
	}

	public final int getiHWidth() {
		return this.iHWidth;
	}

	public final int getiVFreq() {
		return this.iVFreq;
	}

	public final int getiVHeight() {
		return this.iVHeight;
	}

	public final int getiVStartPos() {
		return this.iVStartPos;
	}

	public final int getiVSyncPulseCount() {
		return this.iVSyncPulseCount;
	}

	public final int getiVTotal() {
		return this.iVTotal;
	}

	public final int getModeCurr() {
		return this.modeCurr;
	}

	public final int getPolarity() {
		return this.polarity;
	}

	@Override
	public final String toString() {
		// %n expands to the platform line separator, so the exact text differs between operating
		// systems; each field appears on its own tab-indented line in constructor order.
		return String.format("RealtekModeInformation%n{" +
				"%n\tmodeCurr=%s;" +
				"%n\tpolarity=%s;" +
				"%n\tiHFreq=%s;" +
				"%n\tiVFreq=%s;" +
				"%n\tiHTotal=%s;" +
				"%n\tiVTotal=%s;" +
				"%n\tiHWidth=%s;" +
				"%n\tiVHeight=%s;" +
				"%n\tiHStartPos=%s;" +
				"%n\tiVStartPos=%s;" +
				"%n\tiHCount=%s;" +
				"%n\tiHSyncPulseCount=%s;" +
				"%n\tiVSyncPulseCount=%s;" +
				"%n}",
			this.modeCurr,
			this.polarity,
			this.iHFreq,
			this.iVFreq,
			this.iHTotal,
			this.iVTotal,
			this.iHWidth,
			this.iVHeight,
			this.iHStartPos,
			this.iVStartPos,
			this.iHCount,
			this.iHSyncPulseCount,
			this.iVSyncPulseCount
		);
	}

	@Override
	public String convertToString(final RealtekModeInformation object) throws ConversionException {
		// Formats the argument, not this instance, so any instance can act as the converter for
		// another.
		return object.toString();
	}

	@Override
	public RealtekModeInformation createFromString(final String string) throws ConversionException {
		return null;
	}

}
