/*
 * Converts a serial number and type to a single string and back. The serial fills the first 8
 * characters, space-padded, and the type follows, so AB12 and XYZ give AB12, four spaces, then
 * XYZ.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;

/**
 * A converter that converts {@link NanaoSerialNumberAndType} to or from {@link String}
 * 
 */
public class NanaoSerialNumberAndTypeStringConverter implements StringConverter<NanaoSerialNumberAndType> {

	private static final long	serialVersionUID	= 1L;

	/* (non-Javadoc)
	 * 
	 * @see com.garrolor.dt.commons.converter.StringConverter#convertToString(java.lang.Object) */
	@Override
	public final String convertToString(final NanaoSerialNumberAndType object) throws ConversionException {

		final StringBuilder builder = new StringBuilder(object.getSerialNumber().toString());

		while (builder.length() < 8) {
			builder.append(' ');
		}
		builder.append(object.getType());
		return builder.toString();
	}

	/* (non-Javadoc)
	 * 
	 * @see com.garrolor.dt.commons.converter.StringConverter#createFromString(java.lang.String) */
	@Override
	public final NanaoSerialNumberAndType createFromString(final String string) throws ConversionException {

		// At least one character beyond the 8-character serial field is required. Both parts are
		// trimmed, which removes the padding added in convertToString.
		if (string.length() < 9) {
			throw new ConversionException("String length is to small");
		}

		final String serialNumber = string.substring(0, 8).trim();
		final String type = string.substring(8).trim();
		return new NanaoSerialNumberAndType(serialNumber, type);
	}

}
