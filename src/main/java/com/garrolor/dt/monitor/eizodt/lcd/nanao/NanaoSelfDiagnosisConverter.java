/*
 * Turns a NanaoSelfDiagnosis into text and back. The three words are written as stability result,
 * then current backlight AD value, then target backlight AD value, joined by single spaces, and
 * they are parsed back in that same order.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Converter to convert a {@link NanaoSelfDiagnosis} object to or from a {@link String}
 * 
 */
public class NanaoSelfDiagnosisConverter implements StringConverter<NanaoSelfDiagnosis> {

	/**
	 * The delimiter used between the values for the String representation
	 */
	private static final String		DELIMITER	= " ";

	private static final long	serialVersionUID	= 1L;

	/* (non-Javadoc)
	 * @see com.garrolor.dt.commons.converter.StringConverter#convertToString(java.lang.Object)
	 */
	@Override
	public final String convertToString(NanaoSelfDiagnosis object) throws ConversionException {
		final StringBuilder builder = new StringBuilder();
		// The field order here must match the index order in createFromString, or the values would
		// swap places on a round trip.
		builder.append(object.getStabilityResult().toString());
		builder.append(DELIMITER);
		builder.append(object.getCurrentBacklightAdValue());
		builder.append(DELIMITER);
		builder.append(object.getTargetAdValue());
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.commons.converter.StringConverter#createFromString(java.lang.String)
	 */
	@Override
	public final NanaoSelfDiagnosis createFromString(final String string) throws ConversionException {
		// Doubled or leading spaces produce extra empty elements, which makes the count checked
		// below differ from 3.
		final String[] values = string.split(DELIMITER);
		Verify.arrayLength("values", values, 3, ConversionException.class);
		return new NanaoSelfDiagnosis(Word.parseWord(values[0]), Word.parseWord(values[1]), Word.parseWord(values[2]));
	}

}
