/*
 * Converts a colour balance to and from text made of three words separated by single spaces, in
 * red, green, blue order. Parsing assigns the words by that same position.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

public class NanaoColorBalanceConverter implements StringConverter<NanaoColorBalance> {
    private static final long serialVersionUID = 1L;
    private static final String DELIMITER = " ";

    @Override
    public final String convertToString(NanaoColorBalance object) throws ConversionException {
        StringBuilder sb = new StringBuilder();
        // Appending each Word object writes its toString text.
        sb.append(object.getRed());
        sb.append(DELIMITER);
        sb.append(object.getGreen());
        sb.append(DELIMITER);
        sb.append(object.getBlue());
        return sb.toString();
    }

    @Override
    public final NanaoColorBalance createFromString(String representation) throws ConversionException {
        String[] stringValues = representation.split(DELIMITER);

        // Exactly three entries are required. "100 200", or a value with a doubled space that adds
        // an empty entry, fails with ConversionException before any Word is parsed.
        Verify.arrayLength("values", stringValues, 3, ConversionException.class);

        return new NanaoColorBalance(Word.parseWord(stringValues[0]), Word.parseWord(stringValues[1]), Word
                .parseWord(stringValues[2]));
    }
}
