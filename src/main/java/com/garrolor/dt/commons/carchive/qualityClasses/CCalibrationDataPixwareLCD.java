/*
 * Reads its own version tag, everything CCalibrationDataLCD reads, then contrast and brightness.
 * When the stream version is 4 or more, it also reads a luminance range and two arrays of
 * COUNT_BACKLIGHT_ARRAY entries. The arrays are filled in temporaries and stored only once
 * complete. On a fresh object, older versions leave the range at 0 and both arrays null.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCalibrationDataPixwareLCD extends CCalibrationDataLCD {

	public static final int COUNT_BACKLIGHT_ARRAY = 10;

	private static final int VERSION = 4;

	private Long[] arrayBacklightCommand;
	private Long[] arrayBacklightSetPoint;
	private long backlightLuminanceMax;
	private long backlightLuminanceMin;
	private long brightness;
	private long contrast;

	/**
	 * @return the arrayBacklightCommand
	 */
	public final Long[] getArrayBacklightCommand() {
		// The stored array itself is returned, so any changes the caller makes show up in this
		// object.
		return arrayBacklightCommand;
	}

	/**
	 * @return the arrayBacklightSetPoint
	 */
	public final Long[] getArrayBacklightSetPoint() {
		return arrayBacklightSetPoint;
	}

	/**
	 * @return the backlightLuminanceMax
	 */
	public final Long getBacklightLuminanceMax() {
		// The primitive field is boxed on return, so this is 0L, not null, when the version 4
		// fields were absent.
		return backlightLuminanceMax;
	}

	/**
	 * @return the backlightLuminanceMin
	 */
	public final Long getBacklightLuminanceMin() {
		return backlightLuminanceMin;
	}

	/**
	 * @return the brightness
	 */
	public final Long getBrightness() {
		return brightness;
	}

	/**
	 * @return the contrast
	 */
	public final Long getContrast() {
		return contrast;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		final int version = reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		this.contrast = reader.readUnsigned();
		this.brightness = reader.readUnsigned();

		if (version >= 4) {
			this.backlightLuminanceMin = reader.readUnsigned();
			this.backlightLuminanceMax = reader.readUnsigned();

			Long[] tmpArrayBacklightSetPoint = new Long[COUNT_BACKLIGHT_ARRAY];
			for (int i = 0; i < tmpArrayBacklightSetPoint.length; i++) {
				// Each set point is one byte read as unsigned, from 0 to 255; for example, 0xF0
				// gives 240.
				tmpArrayBacklightSetPoint[i] = (long) (reader.readByte() & 0xFF);
			}
			// Assigned only after the loop, so an ExtractException part way through leaves the
			// previous array in place.
			this.setArrayBacklightSetPoint(tmpArrayBacklightSetPoint);

			Long[] tmpArrayBacklightCommand = new Long[COUNT_BACKLIGHT_ARRAY];
			for (int i = 0; i < tmpArrayBacklightCommand.length; i++) {
				// Only the low 8 bits of each value are kept; for example, 0x1234 gives 0x34 = 52.
				tmpArrayBacklightCommand[i] = (long) (reader.readUnsigned() & 0xFF);
			}
			this.setArrayBacklightCommand(tmpArrayBacklightCommand);
		}
	}

	/**
	 * @param tmpArrayBacklightCommand
	 *            the arrayBacklightCommand to set
	 */
	private void setArrayBacklightCommand(final Long[] tmpArrayBacklightCommand) {
		this.arrayBacklightCommand = tmpArrayBacklightCommand;
	}

	/**
	 * @param arrayBacklightSetPoint
	 *            the arrayBacklightSetPoint to set
	 */
	private void setArrayBacklightSetPoint(final Long[] arrayBacklightSetPoint) {
		this.arrayBacklightSetPoint = arrayBacklightSetPoint;
	}

}
