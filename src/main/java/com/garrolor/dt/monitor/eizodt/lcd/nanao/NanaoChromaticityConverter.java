/*
 * Converts a chromaticity to text as its x and y words separated by one space, and parses that
 * text back in the same order.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

public class NanaoChromaticityConverter implements StringConverter<NanaoChromaticity> {

    private static final long serialVersionUID = 1L;

    private static final String DELIMITER = " ";

    @Override
    public final String convertToString(NanaoChromaticity object) throws ConversionException {
        StringBuilder sb = new StringBuilder();
        // Appending the Word object writes its toString text.
        sb.append(object.getX());
        sb.append(DELIMITER);
        sb.append(object.getY());
        return sb.toString();
    }

    @Override
    public final NanaoChromaticity createFromString(String representation) throws ConversionException {
        String[] stringValues = representation.split(DELIMITER);

        // Exactly two entries are required. "10 20 30", or input with a doubled space (which adds
        // an empty entry), fails here with ConversionException.
        Verify.arrayLength("values", stringValues, 2, ConversionException.class);

        return new NanaoChromaticity(Word.parseWord(stringValues[0]), Word.parseWord(stringValues[1]));
    }

}
